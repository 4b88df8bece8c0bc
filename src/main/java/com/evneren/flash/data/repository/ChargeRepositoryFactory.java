package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.SilverApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds ChargeRepository from SilverApi and the token store.
 */
public final class ChargeRepositoryFactory implements Factory<ChargeRepository> {
  private final Provider<SilverApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  public ChargeRepositoryFactory(Provider<SilverApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
  }

  @Override
  public ChargeRepository get() {
    // Both providers resolve on every call, and a new repository is returned each time.
    return new ChargeRepository(dataSourceProvider.get(), sdkStoreProvider.get());
  }
}
