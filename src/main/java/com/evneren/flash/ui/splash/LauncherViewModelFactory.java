package com.evneren.flash.ui.splash;

import android.content.Context;

import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.config.HttpClientProvider;
import com.evneren.flash.data.repository.ChannelRewardConfig;
import com.evneren.flash.data.repository.ConfigRepository;
import com.evneren.flash.data.repository.EmojiRepository;
import com.evneren.flash.data.repository.FeedCateRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a LauncherViewModel and makes a fresh instance on every get(). Nothing is cached.
 */
public final class LauncherViewModelFactory implements Factory {
  private final Provider<UserRepo> localDataSourceProvider;

  private final Provider<FeedRepository> userRepositoryProvider;

  private final Provider<ConfigRepository> splashRepositoryProvider;

  private final Provider<EmojiRepository> adRepositoryProvider;

  private final Provider<FeedCateRepository> configRepositoryProvider;

  private final Provider<ChannelRewardConfig> startupRepositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AppDirectories> appConfigProvider;

  private final Provider<HttpClientProvider> userConfigProvider;

  /**
   * This constructor is public and there is no create() method. The nine providers must be passed
   * in the same order as the fields above.
   */
  public LauncherViewModelFactory(Provider<UserRepo> localDataSourceProvider, Provider<FeedRepository> userRepositoryProvider, Provider<ConfigRepository> splashRepositoryProvider, Provider<EmojiRepository> adRepositoryProvider, Provider<FeedCateRepository> configRepositoryProvider, Provider<ChannelRewardConfig> startupRepositoryProvider, Provider<Context> contextProvider, Provider<AppDirectories> appConfigProvider, Provider<HttpClientProvider> userConfigProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.splashRepositoryProvider = splashRepositoryProvider;
    this.adRepositoryProvider = adRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.startupRepositoryProvider = startupRepositoryProvider;
    this.contextProvider = contextProvider;
    this.appConfigProvider = appConfigProvider;
    this.userConfigProvider = userConfigProvider;
  }

  /**
   * The providers are queried left to right on every call. This argument order decides which value
   * fills each LauncherViewModel constructor slot, so change the two lists together.
   */
  @Override
  public final Object get() {
    return new LauncherViewModel(localDataSourceProvider.get(), userRepositoryProvider.get(), splashRepositoryProvider.get(), adRepositoryProvider.get(), configRepositoryProvider.get(), startupRepositoryProvider.get(), contextProvider.get(), appConfigProvider.get(), userConfigProvider.get());
  }
}
