package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UnreadRepository from the user API and the token store.
 */
public final class UnreadRepositoryFactory implements Factory<UnreadRepository> {
  private final Provider<UserApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  public UnreadRepositoryFactory(Provider<UserApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
  }

  @Override
  public UnreadRepository get() {
    // No caching here: each call returns a new repository.
    return new UnreadRepository(dataSourceProvider.get(), sdkStoreProvider.get());
  }
}
