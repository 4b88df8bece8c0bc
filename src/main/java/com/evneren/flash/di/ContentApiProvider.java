package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.ContentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentApiProvider implements Factory {
  private final AppModule module;

  public ContentApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(ContentApi.class);
    // A null ContentApi from DataSource throws NullPointerException here instead of reaching a
    // dependent later.
    return Preconditions.checkNotNull((ContentApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
