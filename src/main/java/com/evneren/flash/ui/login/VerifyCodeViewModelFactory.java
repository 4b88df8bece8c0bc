/*
 * Wraps two providers behind the raw dagger Factory; the public constructor only stores them, and
 * get() reads both.
 */
package com.evneren.flash.ui.login;

import android.content.Context;

import com.evneren.flash.data.repository.UserRepo;

/**
 * get() builds a new VerifyCodeViewModel and returns it as Object, so callers cast to
 * VerifyCodeViewModel.
 */
public final class VerifyCodeViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<Context> contextProvider;

  public VerifyCodeViewModelFactory(
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.userRepoProvider = userRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    // The providers are read at each get(), not in the constructor, so the repo and Context are
    // fetched for every view model built.
    return new VerifyCodeViewModel(
        userRepoProvider.get(),
        contextProvider.get());
  }

}
