/*
 * Dagger factory that builds a new AdRepository on each get(), from a Context and the user profile
 * repository.
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.cyvario.data_sdk.api.UserProfileRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdRepositoryFactory implements Factory<AdRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  public AdRepositoryFactory(Provider<Context> contextProvider,
      Provider<UserProfileRepository> currentUserProvider) {
    this.contextProvider = contextProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public AdRepository get() {
    // Both providers are queried here, once per call, in the order the constructor takes them.
    return new AdRepository(contextProvider.get(), currentUserProvider.get());
  }
}
