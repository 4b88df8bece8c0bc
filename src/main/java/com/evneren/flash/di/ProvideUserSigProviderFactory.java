/*
 * Supplies the UserSigProvider binding as a UserSigFetcher built on the LiveRepository from the
 * injected provider.
 */
package com.evneren.flash.di;

import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.ui.live.UserSigFetcher;
import com.evneren.flash.ui.live.IMMessageManager.UserSigProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUserSigProviderFactory implements Factory {
  private final AppModule module;
  /**
   * Resolved only inside get, so building this factory creates no LiveRepository.
   */
  private final Provider<LiveRepository> liveRepoProvider;

  public ProvideUserSigProviderFactory(AppModule module, Provider<LiveRepository> liveRepoProvider) {
    this.module = module;
    this.liveRepoProvider = liveRepoProvider;
  }

  @Override
  public final Object get() {
    // The repository is fetched on each call and handed to a new UserSigProviderImpl, exposed only
    // as UserSigProvider.
    LiveRepository liveRepo = liveRepoProvider.get();
    // The cast only fixes the static type as UserSigProvider, and a newly built object is never
    // null, so this check cannot throw.
    return Preconditions.checkNotNull((UserSigProvider) new UserSigFetcher(liveRepo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
