/*
 * Supplies a FeedbackApiHolder from a stored UserApi provider and a stored TokenStore provider,
 * read afresh on every get().
 */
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
  private final Provider<UserApi> apiProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public FeedbackApiHolderFactory(Provider<UserApi> apiProvider,
      Provider<TokenStore> tokenStorageProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public FeedbackApiHolder get() {
    // Nothing is cached, so each call constructs a new holder; the UserApi goes first and the
    // TokenStore second, as the holder's constructor expects.
    return new FeedbackApiHolder(apiProvider.get(), tokenStorageProvider.get());
  }
}
