/*
 * Supplies a VoteRepository from ContentApi, the token store and the current user's profile
 * repository. These are read from their providers whenever get() runs.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class VoteRepositoryFactory implements Factory<VoteRepository> {
  private final Provider<ContentApi> feedServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  /**
   * Yields a UserProfileRepository, the same type LiveRepositoryFactory and
   * UserRelationRepoFactory pass as the current user.
   */
  private final Provider<UserProfileRepository> currentUserProvider;

  public VoteRepositoryFactory(Provider<ContentApi> feedServiceProvider,
      Provider<TokenStore> tokenStorageProvider, Provider<UserProfileRepository> currentUserProvider) {
    this.feedServiceProvider = feedServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public VoteRepository get() {
    // Order must match VoteRepository's constructor: ContentApi, TokenStore,
    // UserProfileRepository.
    return new VoteRepository(feedServiceProvider.get(), tokenStorageProvider.get(), currentUserProvider.get());
  }
}
