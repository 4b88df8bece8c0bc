package com.evneren.flash.data.repository;

import com.evneren.flash.data.api.ClaimApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds ClaimRepo from ClaimApi alone, returning a new instance per get().
 */
public final class ClaimRepoFactory implements Factory<ClaimRepo> {
  private final Provider<ClaimApi> dataSourceProvider;

  public ClaimRepoFactory(Provider<ClaimApi> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public ClaimRepo get() {
    return new ClaimRepo(dataSourceProvider.get());
  }
}
