/*
 * Dagger factory that creates a new BannerRepository on each get(), passing it the user API taken
 * from its provider at that time.
 */
package com.evneren.flash.data.repository;

import com.evneren.flash.data.api.UserApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BannerRepositoryFactory implements Factory<BannerRepository> {
  private final Provider<UserApi> apiServiceProvider;

  public BannerRepositoryFactory(Provider<UserApi> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public BannerRepository get() {
    return new BannerRepository(apiServiceProvider.get());
  }
}
