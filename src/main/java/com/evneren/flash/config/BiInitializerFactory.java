package com.evneren.flash.config;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BiInitializerFactory implements Factory {
  private final Provider<UserProfileRepository> dataSourceProvider;

  private final Provider<TokenStore> repositoryProvider;

  private final Provider<AppPreferencesImpl> userSessionProvider;

  private final Provider<HttpClientProvider> configStoreProvider;

  public BiInitializerFactory(
      Provider<UserProfileRepository> dataSourceProvider,
      Provider<TokenStore> repositoryProvider,
      Provider<AppPreferencesImpl> userSessionProvider,
      Provider<HttpClientProvider> configStoreProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.repositoryProvider = repositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.configStoreProvider = configStoreProvider;
  }

  @Override
  public final Object get() {
    // Arguments go in the order UserProfileRepository, TokenStore, AppSettings,
    // HttpClientProvider, which must match the BiInitializer constructor. Every call resolves all
    // four providers and builds a new instance.
    return new BiInitializer(dataSourceProvider.get(), repositoryProvider.get(), userSessionProvider.get(), configStoreProvider.get());
  }
}
