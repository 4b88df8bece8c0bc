package com.evneren.flash.ui.claim;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.upload.UploaderProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ClaimViewModel. cacheProvider supplies the UploaderProvider; the order
 * repository, cacheProvider, sdkProvider must match the ClaimViewModel constructor. Only create()
 * builds this factory.
 */
public final class ClaimViewModelFactory implements Factory<ClaimViewModel> {
  private final Provider<ClaimRepo> repositoryProvider;

  private final Provider<UploaderProvider> cacheProvider;

  private final Provider<UserProfileRepository> sdkProvider;

  private ClaimViewModelFactory(Provider<ClaimRepo> repositoryProvider,
      Provider<UploaderProvider> cacheProvider,
      Provider<UserProfileRepository> sdkProvider) {
    this.repositoryProvider = repositoryProvider;
    this.cacheProvider = cacheProvider;
    this.sdkProvider = sdkProvider;
  }

  public static ClaimViewModelFactory create(Provider<ClaimRepo> repositoryProvider,
      Provider<UploaderProvider> cacheProvider, Provider<UserProfileRepository> sdkProvider) {
    return new ClaimViewModelFactory(repositoryProvider, cacheProvider, sdkProvider);
  }

  @Override
  public ClaimViewModel get() {
    return new ClaimViewModel(repositoryProvider.get(), cacheProvider.get(), sdkProvider.get());
  }
}
