/*
 * Supplies a UserRelationRepo from the user API, the token store, the current user's profile
 * repository and a UserRepo. Every get() reads the four providers and builds a new repo.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class UserRelationRepoFactory implements Factory<UserRelationRepo> {
  private final Provider<UserApi> apiServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  /**
   * UserRelationRepo depends on another repository here, so whatever UserRepo needs is pulled in
   * when this provider is read.
   */
  private final Provider<UserRepo> userRepoProvider;

  public UserRelationRepoFactory(Provider<UserApi> apiServiceProvider,
      Provider<TokenStore> tokenStorageProvider, Provider<UserProfileRepository> currentUserProvider,
      Provider<UserRepo> userRepoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public UserRelationRepo get() {
    // Argument order must match UserRelationRepo's constructor: UserApi, TokenStore,
    // UserProfileRepository, UserRepo.
    return new UserRelationRepo(apiServiceProvider.get(), tokenStorageProvider.get(), currentUserProvider.get(), userRepoProvider.get());
  }
}
