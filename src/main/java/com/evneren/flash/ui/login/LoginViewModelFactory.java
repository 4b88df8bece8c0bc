/*
 * Resolves a user repository, a profile repository, a token store and a context through stored
 * providers and hands them to the LoginViewModel constructor.
 */
package com.evneren.flash.ui.login;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Implements the raw Factory type, so get returns Object and callers must cast the result to
 * LoginViewModel.
 */
public final class LoginViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<TokenStore> tokenStorageProvider;
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Stores the providers without checks, so a null provider fails with NullPointerException only
   * when get calls it.
   */
  public LoginViewModelFactory(
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<TokenStore> tokenStorageProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call asks all four providers again and returns a new view model.
   */
  @Override
  public final Object get() {
    // The third argument is the TokenStore held in tokenStorageProvider. The positions must match
    // the LoginViewModel constructor.
    return new LoginViewModel(
        userRepoProvider.get(),
        currentUserProvider.get(),
        tokenStorageProvider.get(),
        contextProvider.get());
  }

}
