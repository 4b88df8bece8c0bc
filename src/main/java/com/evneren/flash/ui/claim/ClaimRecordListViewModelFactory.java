package com.evneren.flash.ui.claim;

import com.evneren.flash.data.repository.ClaimRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() returns a new ClaimRecordListViewModel; create() is the only way to build this
 * factory.
 */
public final class ClaimRecordListViewModelFactory implements Factory<ClaimRecordListViewModel> {
  private final Provider<ClaimRepo> dataProvider;

  private ClaimRecordListViewModelFactory(Provider<ClaimRepo> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static ClaimRecordListViewModelFactory create(Provider<ClaimRepo> dataProvider) {
    return new ClaimRecordListViewModelFactory(dataProvider);
  }

  @Override
  public ClaimRecordListViewModel get() {
    return new ClaimRecordListViewModel(dataProvider.get());
  }
}
