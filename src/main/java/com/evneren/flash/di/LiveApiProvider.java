/*
 * Supplies LiveApi for injection by delegating to ServiceLocator.provide each time get is called.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.LiveApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LiveApiProvider implements Factory {
  private final AppModule module;

  public LiveApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(LiveApi.class);
    // A wrongly typed result fails on the cast, and a null result fails on the check, so neither
    // reaches a dependent class.
    return Preconditions.checkNotNull((LiveApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
