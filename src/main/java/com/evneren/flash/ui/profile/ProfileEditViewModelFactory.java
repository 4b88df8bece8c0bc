/*
 * Builds a ProfileEditViewModel from a UserProfileRepository provider and a UserRepo provider.
 * Because the raw Factory type is implemented, get returns the view model as Object.
 */
package com.evneren.flash.ui.profile;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRepo;

public final class ProfileEditViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;

  public ProfileEditViewModelFactory(
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UserRepo> userRepoProvider) {
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public final Object get() {
    // Each call resolves both providers, the profile repository first, and returns a new instance.
    return new ProfileEditViewModel(
        currentUserProvider.get(),
        userRepoProvider.get());
  }

}
