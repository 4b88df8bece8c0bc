/*
 * Supplies a UserSpaceRepository from a UserSpaceApi and a Context. Both are read from their
 * providers on each get(), and a new repository is returned every time.
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.evneren.flash.data.api.UserSpaceApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserSpaceRepository. This is the only factory here that uses UserSpaceApi rather than
 * UserApi.
 */
public final class UserSpaceRepositoryFactory implements Factory<UserSpaceRepository> {
  private final Provider<UserSpaceApi> userSpaceApiProvider;

  private final Provider<Context> contextProvider;

  public UserSpaceRepositoryFactory(Provider<UserSpaceApi> userSpaceApiProvider, Provider<Context> contextProvider) {
    this.userSpaceApiProvider = userSpaceApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSpaceRepository get() {
    // No token store is passed, unlike most repositories in this package.
    return new UserSpaceRepository(userSpaceApiProvider.get(), contextProvider.get());
  }
}
