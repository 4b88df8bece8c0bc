/*
 * Supplies EmojiDubApi for injection through a fresh ServiceLocator lookup on every get call; no
 * instance is cached here.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.EmojiDubApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmojiDubApiProvider implements Factory {
  private final AppModule module;

  public EmojiDubApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(EmojiDubApi.class);
    // A lookup result of another type throws ClassCastException, and a null result throws
    // NullPointerException, so failures surface at injection.
    return Preconditions.checkNotNull((EmojiDubApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
