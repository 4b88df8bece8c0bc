/*
 * Dagger factory for ChargeRepository, which combines the charge API with the token store.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.SilverApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ChargeRepositoryFactory implements Factory<ChargeRepository> {
  private final Provider<SilverApi> chargeApiProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  public ChargeRepositoryFactory(Provider<SilverApi> chargeApiProvider,
      Provider<TokenStore> tokenStorageProvider) {
    this.chargeApiProvider = chargeApiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public ChargeRepository get() {
    // Each call resolves both providers and returns a new repository, and nothing is kept between
    // calls.
    return new ChargeRepository(chargeApiProvider.get(), tokenStorageProvider.get());
  }
}
