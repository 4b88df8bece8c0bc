/*
 * Dagger factory that returns a new ClaimRepo on each get(), built on the claim API its provider
 * supplies at that moment.
 */
package com.evneren.flash.data.repository;

import com.evneren.flash.data.api.ClaimApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ClaimRepoFactory implements Factory<ClaimRepo> {
  private final Provider<ClaimApi> claimApiProvider;

  public ClaimRepoFactory(Provider<ClaimApi> claimApiProvider) {
    this.claimApiProvider = claimApiProvider;
  }

  @Override
  public ClaimRepo get() {
    return new ClaimRepo(claimApiProvider.get());
  }
}
