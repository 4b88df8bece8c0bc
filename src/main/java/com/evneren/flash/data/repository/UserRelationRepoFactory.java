package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserRelationRepo on top of UserRepo. Every get() also pulls in UserRepo's inputs, and its
 * constructor takes eight.
 */
public final class UserRelationRepoFactory implements Factory<UserRelationRepo> {
  private final Provider<UserApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  private final Provider<UserProfileRepository> sdkProvider;

  private final Provider<UserRepo> userRepoProvider;

  public UserRelationRepoFactory(Provider<UserApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider, Provider<UserProfileRepository> sdkProvider,
      Provider<UserRepo> userRepoProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
    this.sdkProvider = sdkProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public UserRelationRepo get() {
    // Token store comes before profile repository here, so keep the constructor's order when
    // editing.
    return new UserRelationRepo(dataSourceProvider.get(), sdkStoreProvider.get(), sdkProvider.get(), userRepoProvider.get());
  }
}
