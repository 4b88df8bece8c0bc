/*
 * Stores three providers. On each get() it resolves them in the order relation repository, user
 * repository, current user profile, and passes the results straight to a new view model.
 */
package com.evneren.flash.ui.relation;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a RelationViewModel. FollowListViewModelFactory feeds the same three providers, in the same
 * order, to FollowListViewModel.
 */
public final class RelationViewModelFactory implements Factory {
  private final Provider<UserRelationRepo> relationshipRepoProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  /**
   * Providers are kept as given with no null check. A null provider shows up as a
   * NullPointerException in get(), not at construction.
   */
  public RelationViewModelFactory(Provider<UserRelationRepo> relationshipRepoProvider,
      Provider<UserRepo> userRepoProvider, Provider<UserProfileRepository> currentUserProvider) {
    this.relationshipRepoProvider = relationshipRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public final Object get() {
    return new RelationViewModel(relationshipRepoProvider.get(), userRepoProvider.get(), currentUserProvider.get());
  }
}
