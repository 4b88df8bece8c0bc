/*
 * Dagger factory that resolves a UserProfileRepository and an AppPreferencesImpl from its two
 * providers and hands them, in that order, to the BuglyInitializer constructor.
 */
package com.evneren.flash.config;

import com.cyvario.data_sdk.api.UserProfileRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BuglyInitializerFactory implements Factory {
  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  /**
   * The providers are only stored here; none is resolved until get() runs.
   */
  public BuglyInitializerFactory(
      Provider<UserProfileRepository> currentUserProvider,
      Provider<AppPreferencesImpl> appPreferenceProvider) {
    this.currentUserProvider = currentUserProvider;
    this.appPreferenceProvider = appPreferenceProvider;
  }

  @Override
  public final Object get() {
    // Builds a new BuglyInitializer from a UserProfileRepository and an AppPreferencesImpl on
    // every call; nothing is cached.
    return new BuglyInitializer(currentUserProvider.get(), appPreferenceProvider.get());
  }
}
