/*
 * Supplies an UploaderProvider by combining a UserApi and a TokenStore, each fetched from its own
 * provider, into a new UploaderRegistry on every get().
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.UserApi;
import com.evneren.flash.data.upload.UploaderProvider;
import com.evneren.flash.data.upload.UploaderRegistry;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideUploaderProviderFactory implements Factory<UploaderProvider> {
  private final AppModule module;

  private final Provider<UserApi> apiServiceProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public ProvideUploaderProviderFactory(AppModule module,
      Provider<UserApi> apiServiceProvider, Provider<TokenStore> tokenStorageProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public UploaderProvider get() {
    // Both dependencies are resolved before construction, so a failure in either provider surfaces
    // here before any registry exists.
    UserApi apiService = apiServiceProvider.get();
    TokenStore tokenStorage = tokenStorageProvider.get();
    // The check cannot fail because a freshly constructed object is never null.
    return Preconditions.checkNotNull(new UploaderRegistry(apiService, tokenStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
