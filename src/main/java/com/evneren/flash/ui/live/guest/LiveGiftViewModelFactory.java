package com.evneren.flash.ui.live.guest;

import android.content.Context;

import com.evneren.flash.data.repository.BannerRepository;
import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Supplies LiveGiftViewModel. cacheProvider holds the BannerRepository and sourceProvider holds
 * the UserRepo.
 */
public final class LiveGiftViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> repoProvider;
    private final javax.inject.Provider<UserRepo> sourceProvider;
    private final javax.inject.Provider<BannerRepository> cacheProvider;
    private final javax.inject.Provider<Context> contextProvider;

    public LiveGiftViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<BannerRepository> bannerRepositoryProvider, javax.inject.Provider<Context> contextProvider) {
        this.repoProvider = liveRepoProvider;
        this.sourceProvider = userRepoProvider;
        this.cacheProvider = bannerRepositoryProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a new view model. Arguments must stay in constructor order: live, user,
        // banner repository, then context.
        return new LiveGiftViewModel(this.repoProvider.get(), this.sourceProvider.get(), this.cacheProvider.get(), this.contextProvider.get());
    }
}
