/*
 * Supplies a RecommendRepo from ContentApi, the app preferences, the token store and a
 * FeedRepository. Each get() reads all four providers and builds a new repo.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class RecommendRepoFactory implements Factory<RecommendRepo> {
  private final Provider<ContentApi> feedServiceProvider;

  private final Provider<AppPreferencesImpl> appPreferencesProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  /**
   * Getting a FeedRepository through this provider also pulls FeedRepository's own five inputs, so
   * RecommendRepo depends on everything FeedRepositoryFactory needs.
   */
  private final Provider<FeedRepository> feedRepositoryProvider;

  public RecommendRepoFactory(Provider<ContentApi> feedServiceProvider,
      Provider<AppPreferencesImpl> appPreferencesProvider, Provider<TokenStore> tokenStorageProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    this.feedServiceProvider = feedServiceProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  @Override
  public RecommendRepo get() {
    // Here AppPreferencesImpl comes before TokenStore, the reverse of FeedRepositoryFactory's
    // order; keep it as RecommendRepo's constructor expects.
    return new RecommendRepo(feedServiceProvider.get(), appPreferencesProvider.get(), tokenStorageProvider.get(), feedRepositoryProvider.get());
  }
}
