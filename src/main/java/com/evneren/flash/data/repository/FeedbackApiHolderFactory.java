package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Takes the same two inputs as FeedbackRepositoryFactory, but each factory produces its own separate
 * object.
 */
public final class FeedbackApiHolderFactory implements Factory<FeedbackApiHolder> {
  private final Provider<UserApi> dataSourceProvider;

  private final Provider<TokenStore> sdkProvider;

  public FeedbackApiHolderFactory(Provider<UserApi> dataSourceProvider,
      Provider<TokenStore> sdkProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public FeedbackApiHolder get() {
    // Returns a new holder on every call, with both providers resolved afresh.
    return new FeedbackApiHolder(dataSourceProvider.get(), sdkProvider.get());
  }
}
