/*
 * Supplies a UserSpaceViewModel built from four providers for the user, user space, relation and
 * current-profile repositories. The public constructor only stores the providers, and each get()
 * call resolves all four and returns a new view model.
 */
package com.evneren.flash.ui.user;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UserViewModelFactory implements Factory {
  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  private final Provider<UserRelationRepo> relationshipRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  public UserViewModelFactory(Provider<UserRepo> userRepoProvider, Provider<UserSpaceRepository> userSpaceRepositoryProvider, Provider<UserRelationRepo> relationshipRepoProvider, Provider<UserProfileRepository> currentUserProvider) {
    this.userRepoProvider = userRepoProvider;
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.relationshipRepoProvider = relationshipRepoProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public final Object get() {
    // Passes the user, user space, relation and current-profile values in that order, which must
    // match this four-argument constructor.
    return new UserSpaceViewModel(userRepoProvider.get(), userSpaceRepositoryProvider.get(), relationshipRepoProvider.get(), currentUserProvider.get());
  }
}
