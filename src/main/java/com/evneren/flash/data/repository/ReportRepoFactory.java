package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds ReportRepo from the user API and the token store.
 */
public final class ReportRepoFactory implements Factory<ReportRepo> {
  private final Provider<UserApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  public ReportRepoFactory(Provider<UserApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
  }

  @Override
  public ReportRepo get() {
    // Providers are resolved afresh per call, and a new ReportRepo is returned each time.
    return new ReportRepo(dataSourceProvider.get(), sdkStoreProvider.get());
  }
}
