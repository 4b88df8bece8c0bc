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
  private final Provider<ContentApi> dataSourceProvider;

  private final Provider<TokenStore> sdkProvider;

  private final Provider<AppPreferencesImpl> appPreferencesProvider;

  private final Provider<AppDirectories> configProvider;

  private final Provider<Context> contextProvider;

  public FeedRepositoryFactory(Provider<ContentApi> dataSourceProvider, Provider<TokenStore> sdkProvider,
      Provider<AppPreferencesImpl> appPreferencesProvider, Provider<AppDirectories> configProvider,
      Provider<Context> contextProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkProvider = sdkProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedRepository get() {
    // Returns a new FeedRepository per call. The five providers resolve left to right in
    // constructor order.
    return new FeedRepository(dataSourceProvider.get(), sdkProvider.get(), appPreferencesProvider.get(), configProvider.get(), contextProvider.get());
  }
}
