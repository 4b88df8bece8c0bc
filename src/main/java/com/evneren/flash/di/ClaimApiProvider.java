/*
 * Supplies ClaimApi for injection by asking the data SDK's ServiceLocator for an instance on every
 * get call.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.ClaimApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClaimApiProvider implements Factory {
  private final AppModule module;

  public ClaimApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(ClaimApi.class);
    // A service of the wrong type fails here with ClassCastException, and a null one fails with
    // NullPointerException, before any dependent receives it.
    return Preconditions.checkNotNull((ClaimApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
