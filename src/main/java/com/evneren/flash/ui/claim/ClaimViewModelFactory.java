/*
 * Supplies ClaimViewModel objects to Dagger. create stores three providers, and each get() asks
 * every provider for its current value and passes the three values to the ClaimViewModel
 * constructor.
 */
package com.evneren.flash.ui.claim;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.upload.UploaderProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ClaimViewModel. The order claimRepoProvider, uploaderManagerProvider,
 * currentUserProvider must match the ClaimViewModel constructor. Only create() builds this
 * factory.
 */
public final class ClaimViewModelFactory implements Factory<ClaimViewModel> {
  /**
   * Queried on every get(), so whether instances are shared depends on how each provider is bound.
   */
  private final Provider<ClaimRepo> claimRepoProvider;

  private final Provider<UploaderProvider> uploaderManagerProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private ClaimViewModelFactory(Provider<ClaimRepo> claimRepoProvider,
      Provider<UploaderProvider> uploaderManagerProvider,
      Provider<UserProfileRepository> currentUserProvider) {
    this.claimRepoProvider = claimRepoProvider;
    this.uploaderManagerProvider = uploaderManagerProvider;
    this.currentUserProvider = currentUserProvider;
  }

  public static ClaimViewModelFactory create(Provider<ClaimRepo> claimRepoProvider,
      Provider<UploaderProvider> uploaderManagerProvider, Provider<UserProfileRepository> currentUserProvider) {
    return new ClaimViewModelFactory(claimRepoProvider, uploaderManagerProvider, currentUserProvider);
  }

  @Override
  public ClaimViewModel get() {
    // Each get() calls each provider exactly once, so a provider that returns a fresh value gives
    // every view model its own instance.
    return new ClaimViewModel(claimRepoProvider.get(), uploaderManagerProvider.get(), currentUserProvider.get());
  }
}
