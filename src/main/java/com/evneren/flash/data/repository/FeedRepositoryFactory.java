/*
 * Supplies a FeedRepository on demand. The constructor only stores five providers, and each get()
 * pulls one value from every provider and hands them to a new FeedRepository. No repository is
 * cached here, so two calls build two repositories.
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds FeedRepository. RecommendRepo, built in RecommendRepoFactory, also takes a FeedRepository, so
 * parameter changes here widen that graph too.
 */
public final class FeedRepositoryFactory implements Factory<FeedRepository> {
  /**
   * Named for a feed service but yields ContentApi, the same type RecommendRepoFactory and
   * VoteRepositoryFactory take.
   */
  private final Provider<ContentApi> feedServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<AppPreferencesImpl> appPreferencesProvider;

  private final Provider<AppDirectories> appDirectoriesProvider;

  private final Provider<Context> contextProvider;

  public FeedRepositoryFactory(Provider<ContentApi> feedServiceProvider, Provider<TokenStore> tokenStorageProvider,
      Provider<AppPreferencesImpl> appPreferencesProvider, Provider<AppDirectories> appDirectoriesProvider,
      Provider<Context> contextProvider) {
    this.feedServiceProvider = feedServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.appDirectoriesProvider = appDirectoriesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedRepository get() {
    // Argument order must match FeedRepository's constructor: ContentApi, TokenStore,
    // AppPreferencesImpl, AppDirectories, Context. Providers are read here, not at construction.
    return new FeedRepository(feedServiceProvider.get(), tokenStorageProvider.get(), appPreferencesProvider.get(), appDirectoriesProvider.get(), contextProvider.get());
  }
}
