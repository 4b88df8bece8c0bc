package com.evneren.flash.data.repository;

import android.content.Context;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.api.CommentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds CommentRepo. The same CommentApi type also feeds EmojiRepository in EmojiRepositoryFactory.
 */
public final class CommentRepoFactory implements Factory<CommentRepo> {
  private final Provider<CommentApi> dataSourceProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  private final Provider<AppPreferencesImpl> configProvider;

  private final Provider<Context> contextProvider;

  public CommentRepoFactory(Provider<CommentApi> dataSourceProvider,
      Provider<TokenStore> sdkStoreProvider, Provider<AppPreferencesImpl> configProvider,
      Provider<Context> contextProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.sdkStoreProvider = sdkStoreProvider;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CommentRepo get() {
    // Four providers resolve left to right: API, token store, preferences, then context. A new
    // repository is returned per call.
    return new CommentRepo(dataSourceProvider.get(), sdkStoreProvider.get(), configProvider.get(), contextProvider.get());
  }
}
