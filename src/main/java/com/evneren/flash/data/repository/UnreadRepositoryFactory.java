/*
 * Supplies an UnreadRepository from a UserApi and a TokenStore, pulled from their providers on
 * each get().
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class UnreadRepositoryFactory implements Factory<UnreadRepository> {
  private final Provider<UserApi> apiServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public UnreadRepositoryFactory(Provider<UserApi> apiServiceProvider,
      Provider<TokenStore> tokenStorageProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public UnreadRepository get() {
    // The TokenStore passed here is asked for its token each time observeUnread() is called, so
    // the token is not fixed when the repository is built.
    return new UnreadRepository(apiServiceProvider.get(), tokenStorageProvider.get());
  }
}
