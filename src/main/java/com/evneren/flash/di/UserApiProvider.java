/*
 * Supplies UserApi for injection by requesting it from ServiceLocator each time get is called.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.ServiceLocator;
import com.evneren.flash.data.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserApiProvider implements Factory {
  private final AppModule module;

  public UserApiProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    Object service = ServiceLocator.provide(UserApi.class);
    // Casting and null-checking make a wrongly typed or null service fail here instead of later
    // inside a dependent.
    return Preconditions.checkNotNull((UserApi) service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
