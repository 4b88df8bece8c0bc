/*
 * Supplies CreationApi for injection, looking up an instance in the data SDK's ServiceLocator each
 * time get is called.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.CreationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreationApiProvider implements Factory {
  private final AppModule module;

  public CreationApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(CreationApi.class);
    // The cast rejects a wrongly typed service with ClassCastException, and the check rejects null
    // with NullPointerException, both at injection time.
    return Preconditions.checkNotNull((CreationApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
