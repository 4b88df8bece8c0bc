package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.UserApi2;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUserSpaceApiFactory implements Factory<UserApi2> {
  private final AppModule module;

  public ProvideUserSpaceApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UserApi2 get() {
    // The cast fails with ClassCastException on a wrong type; a null from the locator throws
    // NullPointerException.
    return Preconditions.checkNotNull((UserApi2) ServiceLocator.provide(UserApi2.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
