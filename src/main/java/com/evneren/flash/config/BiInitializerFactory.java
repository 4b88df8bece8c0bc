package com.evneren.flash.config;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BiInitializerFactory implements Factory {
  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  private final Provider<HttpClientProvider> okHttpClientProvider;

  public BiInitializerFactory(
      Provider<UserProfileRepository> currentUserProvider,
      Provider<TokenStore> tokenStorageProvider,
      Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<HttpClientProvider> okHttpClientProvider) {
    this.currentUserProvider = currentUserProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.appPreferenceProvider = appPreferenceProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public final Object get() {
    // Arguments go in the order UserProfileRepository, TokenStore, AppPreferencesImpl,
    // HttpClientProvider, which must match the BiInitializer constructor. Every call resolves all
    // four providers and builds a new instance.
    return new BiInitializer(currentUserProvider.get(), tokenStorageProvider.get(), appPreferenceProvider.get(), okHttpClientProvider.get());
  }
}
