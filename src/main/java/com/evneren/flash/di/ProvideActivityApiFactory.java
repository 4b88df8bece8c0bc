/*
 * Supplies ActivityApi to Dagger by asking ServiceLocator for the instance registered under the
 * ActivityApi class.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.ActivityApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideActivityApiFactory implements Factory<ActivityApi> {
  private final AppModule module;

  public ProvideActivityApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ActivityApi get() {
    // Nothing is cached here, so every get() repeats the lookup; a null from the locator throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull((ActivityApi) ServiceLocator.provide(ActivityApi.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
