package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.EmojiDubApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Supplies DubResultRepository from two providers. Nothing is resolved until get() runs.
 */
public final class DubResultRepositoryFactory implements Factory<DubResultRepository> {
  private final Provider<EmojiDubApi> dataSourceProvider;

  private final Provider<UserProfileRepository> sdkProvider;

  public DubResultRepositoryFactory(Provider<EmojiDubApi> dataSourceProvider,
      Provider<UserProfileRepository> sdkProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public DubResultRepository get() {
    // Builds a new repository on every call. Arguments resolve left to right, so the API comes
    // before the profile repository.
    return new DubResultRepository(dataSourceProvider.get(), sdkProvider.get());
  }
}
