package com.evneren.flash.di;

import com.cyvario.data_sdk.DataSource;
import com.evneren.flash.data.api.FeedService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeedApiProvider implements Factory {
  private final AppModule module;

  public FeedApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = DataSource.provideApi(FeedService.class);
    // A null FeedService from DataSource throws NullPointerException here instead of reaching a
    // dependent later.
    return Preconditions.checkNotNull((FeedService) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
