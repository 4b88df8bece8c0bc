/*
 * Supplies LocationApi for injection, resolved through the data SDK's ServiceLocator on every get
 * call.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.LocationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationApiProvider implements Factory {
  private final AppModule module;

  public LocationApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(LocationApi.class);
    // The cast throws ClassCastException for a service of another type, and checkNotNull throws
    // NullPointerException when the lookup yields null.
    return Preconditions.checkNotNull((LocationApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
