/*
 * Dagger factory that creates a UserRepo on each get() call by drawing one value from each of its
 * stored dependency providers.
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppSettings;
import com.evneren.flash.data.api.LiveApi;
import com.evneren.flash.data.api.UserApi;
import com.evneren.flash.data.upload.UploaderProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserRepo, which UserRelationRepoFactory depends on. All eight inputs are built whenever a
 * UserRelationRepo is.
 */
public final class UserRepoFactory implements Factory<UserRepo> {
  /**
   * The provider fields follow the order of the UserRepo constructor parameters, which get()
   * passes them in.
   */
  private final Provider<UserApi> apiServiceProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<LiveApi> liveApiProvider;

  private final Provider<UploaderProvider> uploaderProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers; no dependency is resolved until get() runs, so building the factory
   * creates nothing.
   */
  public UserRepoFactory(Provider<UserApi> apiServiceProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<TokenStore> tokenStorageProvider,
      Provider<AppSettings> appSettingsProvider, Provider<ConfigRepository> configRepositoryProvider,
      Provider<LiveApi> liveApiProvider, Provider<UploaderProvider> uploaderProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.currentUserProvider = currentUserProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.liveApiProvider = liveApiProvider;
    this.uploaderProvider = uploaderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepo get() {
    // Every call asks each provider again, so whether UserRepo instances share dependencies
    // depends on each provider's scope, not on this factory; because the parameter types all
    // differ, an argument placed in the wrong position fails to compile.
    return new UserRepo(apiServiceProvider.get(), currentUserProvider.get(), tokenStorageProvider.get(), appSettingsProvider.get(), configRepositoryProvider.get(), liveApiProvider.get(), uploaderProvider.get(), contextProvider.get());
  }
}
