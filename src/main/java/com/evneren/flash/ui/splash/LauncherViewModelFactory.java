/*
 * Builds a LauncherViewModel from nine injected providers: users, feeds, config, emoji, feed
 * categories, channel rewards, context, app directories and the HTTP client provider. The
 * constructor only stores them. get() resolves all nine left to right and hands the results
 * straight to a new view model each time, so none is asked until a launcher view model is
 * requested.
 */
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

public final class LauncherViewModelFactory implements Factory {
  private final Provider<UserRepo> userRepoProvider;

  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<ConfigRepository> configRepoProvider;

  private final Provider<EmojiRepository> emojiRepoProvider;

  private final Provider<FeedCateRepository> feedCateRepoProvider;

  /**
   * appRepoProvider supplies ChannelRewardConfig, so match it to the LauncherViewModel constructor
   * by type, not by name.
   */
  private final Provider<ChannelRewardConfig> appRepoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AppDirectories> fileConfigProvider;

  /**
   * okHttpClientProviderProvider yields an HttpClientProvider, and get() passes that object itself
   * to the view model.
   */
  private final Provider<HttpClientProvider> okHttpClientProviderProvider;

  public LauncherViewModelFactory(Provider<UserRepo> userRepoProvider, Provider<FeedRepository> feedRepoProvider, Provider<ConfigRepository> configRepoProvider, Provider<EmojiRepository> emojiRepoProvider, Provider<FeedCateRepository> feedCateRepoProvider, Provider<ChannelRewardConfig> appRepoProvider, Provider<Context> contextProvider, Provider<AppDirectories> fileConfigProvider, Provider<HttpClientProvider> okHttpClientProviderProvider) {
    this.userRepoProvider = userRepoProvider;
    this.feedRepoProvider = feedRepoProvider;
    this.configRepoProvider = configRepoProvider;
    this.emojiRepoProvider = emojiRepoProvider;
    this.feedCateRepoProvider = feedCateRepoProvider;
    this.appRepoProvider = appRepoProvider;
    this.contextProvider = contextProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.okHttpClientProviderProvider = okHttpClientProviderProvider;
  }

  @Override
  public final Object get() {
    // No provider result is checked or cached. If one throws, the providers after it are not asked
    // and no view model is made.
    return new LauncherViewModel(userRepoProvider.get(), feedRepoProvider.get(), configRepoProvider.get(), emojiRepoProvider.get(), feedCateRepoProvider.get(), appRepoProvider.get(), contextProvider.get(), fileConfigProvider.get(), okHttpClientProviderProvider.get());
  }
}
