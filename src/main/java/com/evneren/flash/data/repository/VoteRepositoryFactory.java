package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds VoteRepository from the content API, the token store and the profile repository.
 */
public final class VoteRepositoryFactory implements Factory<VoteRepository> {
  private final Provider<ContentApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  private final Provider<UserProfileRepository> sdkProvider;

  public VoteRepositoryFactory(Provider<ContentApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider, Provider<UserProfileRepository> sdkProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public VoteRepository get() {
    // Token store precedes profile repository in this constructor. Each call builds a new
    // instance.
    return new VoteRepository(dataSourceProvider.get(), sdkStoreProvider.get(), sdkProvider.get());
  }
}
