/*
 * Supplies a FeedbackRepository built from a UserApi and a TokenStore, each pulled from its
 * provider whenever get() runs.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FeedbackRepositoryFactory implements Factory<FeedbackRepository> {
  private final Provider<UserApi> apiServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public FeedbackRepositoryFactory(Provider<UserApi> apiServiceProvider,
      Provider<TokenStore> tokenStorageProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public FeedbackRepository get() {
    // A new repository is made on every call, with UserApi first and TokenStore second.
    return new FeedbackRepository(apiServiceProvider.get(), tokenStorageProvider.get());
  }
}
