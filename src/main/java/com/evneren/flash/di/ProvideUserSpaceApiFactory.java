/*
 * Supplies UserSpaceApi to Dagger by asking ServiceLocator for the instance registered under the
 * UserSpaceApi class.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.UserSpaceApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUserSpaceApiFactory implements Factory<UserSpaceApi> {
  private final AppModule module;

  public ProvideUserSpaceApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UserSpaceApi get() {
    // Nothing is cached here, so every get() repeats the lookup; a null from the locator throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull((UserSpaceApi) ServiceLocator.provide(UserSpaceApi.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
