/*
 * Dagger factory that builds an AuthViewModel. It keeps a Context provider and a profile
 * repository provider, and calls both on each get().
 */
package com.evneren.flash.ui.sso;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthViewModelFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  /**
   * The constructor is public and there is no static create(), so callers build this factory
   * directly.
   */
  public AuthViewModelFactory(Provider<Context> contextProvider,
      Provider<UserProfileRepository> currentUserProvider) {
    this.contextProvider = contextProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public final Object get() {
    return new AuthViewModel(contextProvider.get(), currentUserProvider.get());
  }
}
