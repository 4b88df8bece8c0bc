/*
 * Dagger factory that builds a new DubResultRepository from the emoji-dub API and the user profile
 * repository.
 */
package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.api.EmojiDubApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DubResultRepositoryFactory implements Factory<DubResultRepository> {
  private final Provider<EmojiDubApi> dubApiServiceProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  public DubResultRepositoryFactory(Provider<EmojiDubApi> dubApiServiceProvider,
      Provider<UserProfileRepository> currentUserProvider) {
    this.dubApiServiceProvider = dubApiServiceProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public DubResultRepository get() {
    // Unlike DubRepositoryFactory, this factory is typed, so get() returns DubResultRepository
    // directly; each call resolves both providers again.
    return new DubResultRepository(dubApiServiceProvider.get(), currentUserProvider.get());
  }
}
