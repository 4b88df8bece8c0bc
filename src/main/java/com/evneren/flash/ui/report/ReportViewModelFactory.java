package com.evneren.flash.ui.report;

import com.evneren.flash.data.repository.ReportRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a ReportViewModel, querying the report repository provider on every get() call.
 */
public final class ReportViewModelFactory implements Factory {
  private final Provider<ReportRepo> reportRepository;

  public ReportViewModelFactory(Provider<ReportRepo> reportRepository) {
    this.reportRepository = reportRepository;
  }

  @Override
  public final Object get() {
    return new ReportViewModel(reportRepository.get());
  }
}
