/*
 * Builds a LiveGiftViewModel from four injected providers via the get() of
 * dagger.internal.Factory. The constructor only stores the providers. Each get() reads them in
 * constructor order and passes the values on, so dependencies are resolved lazily, once per call.
 */
package com.evneren.flash.ui.live.guest;

import android.content.Context;

import com.evneren.flash.data.repository.BannerRepository;
import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Supplies LiveGiftViewModel.
 */
public final class LiveGiftViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> liveRepoProvider;
    private final javax.inject.Provider<UserRepo> userRepoProvider;
    private final javax.inject.Provider<BannerRepository> bannerRepositoryProvider;
    private final javax.inject.Provider<Context> contextProvider;

    /**
     * Unlike the charge factory, this one is built directly through a public constructor rather
     * than a create() method.
     */
    public LiveGiftViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<BannerRepository> bannerRepositoryProvider, javax.inject.Provider<Context> contextProvider) {
        this.liveRepoProvider = liveRepoProvider;
        this.userRepoProvider = userRepoProvider;
        this.bannerRepositoryProvider = bannerRepositoryProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a new view model. Arguments must stay in constructor order: live, user,
        // banner repository, then context.
        return new LiveGiftViewModel(this.liveRepoProvider.get(), this.userRepoProvider.get(), this.bannerRepositoryProvider.get(), this.contextProvider.get());
    }
}
