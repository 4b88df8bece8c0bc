/*
 * Supplies SilverApi for injection, fetching it from the data SDK's ServiceLocator on each get
 * call without caching.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.SilverApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SilverApiProvider implements Factory {
  private final AppModule module;

  public SilverApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(SilverApi.class);
    // A result of the wrong type throws ClassCastException, and a null result throws
    // NullPointerException, at the moment of injection.
    return Preconditions.checkNotNull((SilverApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
