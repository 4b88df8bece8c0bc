/*
 * Dagger factory that builds a new FeedCateRepository on each get(), from the content API, the app
 * directories, Gson, the A/B test repository and shared preferences.
 */
package com.evneren.flash.data.repository;

import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.api.ContentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FeedCateRepositoryFactory implements Factory<FeedCateRepository> {
  private final Provider<ContentApi> feedApiServiceProvider;

  private final Provider<AppDirectories> fileConfigProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The A/B test repository is taken from its provider each time get() runs, along with the other
   * four inputs.
   */
  private final Provider<AbTestRepository> abTestRepositoryProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * The constructor only stores the providers; none is queried here.
   */
  public FeedCateRepositoryFactory(Provider<ContentApi> feedApiServiceProvider,
      Provider<AppDirectories> fileConfigProvider, Provider<Gson> gsonProvider,
      Provider<AbTestRepository> abTestRepositoryProvider, Provider<SharedPreferences> preferencesProvider) {
    this.feedApiServiceProvider = feedApiServiceProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.gsonProvider = gsonProvider;
    this.abTestRepositoryProvider = abTestRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public FeedCateRepository get() {
    // Each call queries all five providers and returns a new repository built from them.
    return new FeedCateRepository(feedApiServiceProvider.get(), fileConfigProvider.get(), gsonProvider.get(), abTestRepositoryProvider.get(), preferencesProvider.get());
  }
}
