package com.evneren.flash.ui.profile.tag;

import com.evneren.flash.data.repository.UserRepo;

/**
 * Builds a new TagEditViewModel on each get(), typed as Object. It needs only UserRepo.
 */
public final class TagViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserRepo> userRepoProvider;

  public TagViewModelFactory(javax.inject.Provider<UserRepo> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public final Object get() {
    return new TagEditViewModel(
        userRepoProvider.get());
  }

}
