/*
 * Supplies Gson for injection; every get call constructs a new default-configured Gson rather than
 * reusing an earlier one.
 */
package com.evneren.flash.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonProvider implements Factory {
  private final AppModule module;

  public GsonProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(new Gson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
