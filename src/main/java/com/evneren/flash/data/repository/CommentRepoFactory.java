/*
 * Dagger factory that assembles a new CommentRepo on each get() from four providers: the comment
 * API, the token store, the app preferences and a Context.
 */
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
  private final Provider<CommentApi> apiProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  private final Provider<Context> contextProvider;

  /**
   * Providers are only stored here, and none is queried until get() runs.
   */
  public CommentRepoFactory(Provider<CommentApi> apiProvider,
      Provider<TokenStore> tokenStorageProvider, Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.appPreferenceProvider = appPreferenceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CommentRepo get() {
    // Arguments are passed in the order CommentRepo takes them: API, token store, preferences,
    // then context.
    return new CommentRepo(apiProvider.get(), tokenStorageProvider.get(), appPreferenceProvider.get(), contextProvider.get());
  }
}
