/*
 * Builds the old reader's view model from five providers: feed, user, current user profile,
 * context and user relations. The providers are stored at construction and resolved in that order
 * on each get(), which returns a new view model typed as Object.
 */
package com.evneren.flash.ui.read.old;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ReadViewModelFactory implements Factory {
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserRelationRepo> relationshipRepoProvider;

  public ReadViewModelFactory(Provider<FeedRepository> feedRepoProvider,
      Provider<UserRepo> userRepoProvider, Provider<UserProfileRepository> currentUserProvider,
      Provider<Context> contextProvider, Provider<UserRelationRepo> relationshipRepoProvider) {
    this.feedRepoProvider = feedRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.contextProvider = contextProvider;
    this.relationshipRepoProvider = relationshipRepoProvider;
  }

  @Override
  public final Object get() {
    // ReadViewModel here resolves to the class in package old, with five arguments. It is not
    // com.evneren.flash.ui.read.ReadViewModel, whose constructor takes nine.
    return new ReadViewModel(feedRepoProvider.get(), userRepoProvider.get(), currentUserProvider.get(), contextProvider.get(), relationshipRepoProvider.get());
  }
}
