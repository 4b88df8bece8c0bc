package com.evneren.flash.ui.claim;

import com.evneren.flash.data.repository.ClaimRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() returns a new ClaimRecordListViewModel; create() is the only way to build this
 * factory.
 */
public final class ClaimLoaderFactory implements Factory<ClaimRecordListViewModel> {
  private final Provider<ClaimRepo> dataProvider;

  private ClaimLoaderFactory(Provider<ClaimRepo> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static ClaimLoaderFactory create(Provider<ClaimRepo> dataProvider) {
    return new ClaimLoaderFactory(dataProvider);
  }

  @Override
  public ClaimRecordListViewModel get() {
    return new ClaimRecordListViewModel(dataProvider.get());
  }
}
