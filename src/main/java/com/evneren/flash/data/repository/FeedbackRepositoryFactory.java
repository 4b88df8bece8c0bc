package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds FeedbackRepository from the user API and the token store.
 */
public final class FeedbackRepositoryFactory implements Factory<FeedbackRepository> {
  private final Provider<UserApi> dataSourceProvider;

  private final Provider<TokenStore> sdkProvider;

  public FeedbackRepositoryFactory(Provider<UserApi> dataSourceProvider,
      Provider<TokenStore> sdkProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public FeedbackRepository get() {
    // Both providers are resolved again on every call, so this factory never shares an instance.
    return new FeedbackRepository(dataSourceProvider.get(), sdkProvider.get());
  }
}
