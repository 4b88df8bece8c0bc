/*
 * Builds a new AvatarViewModel on each get(), typed as Object. A UserRepo, the current
 * UserProfileRepository and an UploaderProvider are each read from their provider at that call.
 */
package com.evneren.flash.ui.profile;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.upload.UploaderProvider;

public final class AvatarViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<UploaderProvider> uploadManagerProvider;

  /**
   * The constructor is private, so instances come only through create(); the providers are stored,
   * not read.
   */
  private AvatarViewModelFactory(
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UploaderProvider> uploadManagerProvider) {
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.uploadManagerProvider = uploadManagerProvider;
  }

  /**
   * Static entry point that wraps the three providers in a new factory.
   */
  public static AvatarViewModelFactory create(
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UploaderProvider> uploadManagerProvider) {
    return new AvatarViewModelFactory(userRepoProvider, currentUserProvider, uploadManagerProvider);
  }

  @Override
  public final Object get() {
    // The arguments are passed as user repo, current user profile, then uploader, the order of
    // AvatarViewModel's constructor parameters.
    return new AvatarViewModel(
        userRepoProvider.get(),
        currentUserProvider.get(),
        uploadManagerProvider.get());
  }

}
