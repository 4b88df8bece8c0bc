/*
 * Builds a new TagEditViewModel on each get(), typed as Object, reading the UserRepo from its
 * provider at that call.
 */
package com.evneren.flash.ui.profile.tag;

import com.evneren.flash.data.repository.UserRepo;

public final class TagEditViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserRepo> userRepoProvider;

  public TagEditViewModelFactory(javax.inject.Provider<UserRepo> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public final Object get() {
    return new TagEditViewModel(
        userRepoProvider.get());
  }

}
