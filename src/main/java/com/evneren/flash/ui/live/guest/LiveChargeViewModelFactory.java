/*
 * Builds a LiveChargeViewModel from five injected providers, through the get() of the
 * dagger.internal.Factory interface. Outside the class, instances come only from create(), which
 * stores the providers as they are given. On each get(), every provider is asked for a value in
 * constructor order, and those values go into the view model. Providers are stored rather than
 * their values, so nothing is resolved until get() runs.
 */
package com.evneren.flash.ui.live.guest;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.flash.data.repository.BannerRepository;
import com.evneren.flash.data.repository.ChargeRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Supplies LiveChargeViewModel.
 */
public final class LiveChargeViewModelFactory implements dagger.internal.Factory {
    /**
     * Each provider is queried once per get(). A provider that gives a new object each time
     * therefore gives each view model its own dependency.
     */
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<ChargeRepository> chargeRepoProvider;
    private final javax.inject.Provider<BannerRepository> bannerRepositoryProvider;
    private final javax.inject.Provider<UserRepo> userRepoProvider;
    private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;

    /**
     * Private, so instances come only through create().
     */
    private LiveChargeViewModelFactory(
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ChargeRepository> chargeRepoProvider,
            javax.inject.Provider<BannerRepository> bannerRepositoryProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<SharedPreferences> sharedPreferencesProvider) {
        this.contextProvider = contextProvider;
        this.chargeRepoProvider = chargeRepoProvider;
        this.bannerRepositoryProvider = bannerRepositoryProvider;
        this.userRepoProvider = userRepoProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    /**
     * Parameters are in the same order as the constructor and are passed through unchanged.
     */
    public static LiveChargeViewModelFactory create(
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ChargeRepository> chargeRepoProvider,
            javax.inject.Provider<BannerRepository> bannerRepositoryProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<SharedPreferences> sharedPreferencesProvider) {
        // No argument is checked here, so a null provider only fails later, when get()
        // dereferences it.
        return new LiveChargeViewModelFactory(contextProvider, chargeRepoProvider, bannerRepositoryProvider, userRepoProvider, sharedPreferencesProvider);
    }

    /**
     * The interface is used as a raw type, so get() returns Object and callers have to cast to
     * LiveChargeViewModel.
     */
    @Override
    public final Object get() {
        // Argument order must match LiveChargeViewModel's constructor: context, charge, banner,
        // user repository, then preferences. Each get() makes a new instance.
        return new LiveChargeViewModel(this.contextProvider.get(),
                this.chargeRepoProvider.get(), this.bannerRepositoryProvider.get(), this.userRepoProvider.get(), this.sharedPreferencesProvider.get());
    }
}
