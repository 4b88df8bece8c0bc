/*
 * Supplies a ReportRepo built from a UserApi and a TokenStore, read from their providers on each
 * get().
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ReportRepoFactory implements Factory<ReportRepo> {
  private final Provider<UserApi> apiProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public ReportRepoFactory(Provider<UserApi> apiProvider,
      Provider<TokenStore> tokenStorageProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public ReportRepo get() {
    // A new ReportRepo per call; UserApi first, TokenStore second.
    return new ReportRepo(apiProvider.get(), tokenStorageProvider.get());
  }
}
