package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.SkApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSkApiServiceFactory implements Factory<SkApiService> {
  private final AppModule module;

  public ProvideSkApiServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SkApiService get() {
    // The cast fails with ClassCastException on a wrong type; a null from the locator throws
    // NullPointerException.
    return Preconditions.checkNotNull((SkApiService) ServiceLocator.provide(SkApiService.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
