/*
 * Supplies a ClaimRecordViewModel that needs only a ClaimRepo. Instances of this factory come from
 * create().
 */
package com.evneren.flash.ui.claim;

import com.evneren.flash.data.repository.ClaimRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ClaimRecordViewModelFactory implements Factory<ClaimRecordViewModel> {
  private final Provider<ClaimRepo> claimRepoProvider;

  /**
   * The constructor is private, so create() is the only way to obtain this factory.
   */
  private ClaimRecordViewModelFactory(Provider<ClaimRepo> claimRepoProvider) {
    this.claimRepoProvider = claimRepoProvider;
  }

  public static ClaimRecordViewModelFactory create(Provider<ClaimRepo> claimRepoProvider) {
    return new ClaimRecordViewModelFactory(claimRepoProvider);
  }

  @Override
  public ClaimRecordViewModel get() {
    return new ClaimRecordViewModel(claimRepoProvider.get());
  }
}
