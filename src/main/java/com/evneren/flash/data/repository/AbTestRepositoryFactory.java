/*
 * Dagger factory that builds a new AbTestRepository on each get(), from the content API, the user
 * profile repository and the app preferences taken from its three providers.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds AbTestRepository, which FeedCateRepositoryFactory takes as an input. It must therefore not depend
 * on FeedCateRepository.
 */
public final class AbTestRepositoryFactory implements Factory<AbTestRepository> {
  private final Provider<ContentApi> feedServiceProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<AppPreferencesImpl> appPreferencesProvider;

  /**
   * The constructor only stores the providers, and none of them is queried here.
   */
  public AbTestRepositoryFactory(Provider<ContentApi> feedServiceProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<AppPreferencesImpl> appPreferencesProvider) {
    this.feedServiceProvider = feedServiceProvider;
    this.currentUserProvider = currentUserProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public AbTestRepository get() {
    // Providers are resolved at call time, not in the constructor, so each repository gets
    // whatever the graph supplies when it is requested.
    return new AbTestRepository(feedServiceProvider.get(), currentUserProvider.get(), appPreferencesProvider.get());
  }
}
