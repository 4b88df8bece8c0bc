package com.evneren.flash.config;

import com.cyvario.data_sdk.api.UserProfileRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BuglyInitializerFactory implements Factory {
  private final Provider<UserProfileRepository> dataSourceProvider;

  private final Provider<AppPreferencesImpl> filterWordsProvider;

  public BuglyInitializerFactory(
      Provider<UserProfileRepository> dataSourceProvider,
      Provider<AppPreferencesImpl> filterWordsProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.filterWordsProvider = filterWordsProvider;
  }

  @Override
  public final Object get() {
    // Builds a new UserProfileConfig from a UserProfileRepository and an AppPreferencesImpl on
    // every call; nothing is cached.
    return new BuglyInitializer(dataSourceProvider.get(), filterWordsProvider.get());
  }
}
