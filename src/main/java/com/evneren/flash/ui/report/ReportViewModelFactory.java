/*
 * Wraps the ReportRepo from its single provider in a new ReportViewModel, asking the provider
 * again on every get() call.
 */
package com.evneren.flash.ui.report;

import com.evneren.flash.data.repository.ReportRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ReportViewModelFactory implements Factory {
  private final Provider<ReportRepo> reportRepoProvider;

  public ReportViewModelFactory(Provider<ReportRepo> reportRepoProvider) {
    this.reportRepoProvider = reportRepoProvider;
  }

  @Override
  public final Object get() {
    return new ReportViewModel(reportRepoProvider.get());
  }
}
