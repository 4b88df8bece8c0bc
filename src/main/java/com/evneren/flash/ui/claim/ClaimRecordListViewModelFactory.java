/*
 * Hands Dagger a ClaimRecordListViewModel backed by ClaimRepo. The provider is kept, not resolved,
 * when create() runs and is queried afresh on every get(), so each view model receives whatever
 * its binding yields at that call.
 */
package com.evneren.flash.ui.claim;

import com.evneren.flash.data.repository.ClaimRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() returns a new ClaimRecordListViewModel; create() is the only way to build this
 * factory.
 */
public final class ClaimRecordListViewModelFactory implements Factory<ClaimRecordListViewModel> {
  private final Provider<ClaimRepo> claimRepositoryProvider;

  private ClaimRecordListViewModelFactory(Provider<ClaimRepo> claimRepositoryProvider) {
    this.claimRepositoryProvider = claimRepositoryProvider;
  }

  public static ClaimRecordListViewModelFactory create(Provider<ClaimRepo> claimRepositoryProvider) {
    return new ClaimRecordListViewModelFactory(claimRepositoryProvider);
  }

  @Override
  public ClaimRecordListViewModel get() {
    return new ClaimRecordListViewModel(claimRepositoryProvider.get());
  }
}
