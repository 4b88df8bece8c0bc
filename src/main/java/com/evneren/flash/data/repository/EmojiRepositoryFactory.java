/*
 * Dagger factory that builds a new EmojiRepository from the comment API and a Context on each
 * get().
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.evneren.flash.data.api.CommentApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class EmojiRepositoryFactory implements Factory<EmojiRepository> {
  private final Provider<CommentApi> apiProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so instances come only from create().
   */
  private EmojiRepositoryFactory(Provider<CommentApi> apiProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EmojiRepository get() {
    return new EmojiRepository(apiProvider.get(), contextProvider.get());
  }

  /**
   * Forwards both providers unchanged; neither is queried until get() is called.
   */
  public static EmojiRepositoryFactory create(Provider<CommentApi> apiProvider,
      Provider<Context> contextProvider) {
    return new EmojiRepositoryFactory(apiProvider, contextProvider);
  }
}
