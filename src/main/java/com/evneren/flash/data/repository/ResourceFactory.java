package com.evneren.flash.data.repository;

import android.content.Context;
import com.evneren.flash.data.api.UserApi2;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserSpaceRepository. This is the only factory here that uses UserApi2 rather than
 * UserApi.
 */
public final class ResourceFactory implements Factory<UserSpaceRepository> {
  private final Provider<UserApi2> userApi2Provider;

  private final Provider<Context> contextProvider;

  public ResourceFactory(Provider<UserApi2> userApi2Provider, Provider<Context> contextProvider) {
    this.userApi2Provider = userApi2Provider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSpaceRepository get() {
    // Returns a new instance per call.
    return new UserSpaceRepository(userApi2Provider.get(), contextProvider.get());
  }
}
