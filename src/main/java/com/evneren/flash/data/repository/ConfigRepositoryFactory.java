/*
 * Dagger factory that builds a new ConfigRepository on each get(), from the app preferences and
 * the Gson instance its providers return.
 */
package com.evneren.flash.data.repository;

import com.google.gson.Gson;
import com.evneren.flash.config.AppPreferencesImpl;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigRepositoryFactory implements Factory<ConfigRepository> {
  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Only stores the providers; they are queried in get().
   */
  public ConfigRepositoryFactory(Provider<AppPreferencesImpl> appPreferenceProvider, Provider<Gson> gsonProvider) {
    this.appPreferenceProvider = appPreferenceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ConfigRepository get() {
    return new ConfigRepository(appPreferenceProvider.get(), gsonProvider.get());
  }
}
