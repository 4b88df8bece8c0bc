/*
 * Supplies the CommentApi that ServiceLocator returns for its class, refusing a null result.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.CommentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommentApiProvider implements Factory {
  private final AppModule module;

  public CommentApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The raw Factory makes get() return Object. The cast to CommentApi throws ClassCastException
    // if the locator hands back another type.
    Object service = ServiceLocator.provide(CommentApi.class);
    return Preconditions.checkNotNull((CommentApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
