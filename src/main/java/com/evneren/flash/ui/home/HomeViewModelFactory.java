/*
 * Each get() call constructs a new HomeViewModel by pulling one value from each of six stored
 * Providers and passing them to its constructor. The providers are kept at construction and read
 * only inside get(), so every dependency is resolved when a view model is requested, not when the
 * factory is built.
 */
package com.evneren.flash.ui.home;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.ChannelRewardConfig;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HomeViewModelFactory implements Factory<HomeViewModel> {
    private final Provider<UserProfileRepository> currentUserProvider;

    private final Provider<TokenStore> tokenStorageProvider;

    private final Provider<AppPreferencesImpl> appPreferenceProvider;

    private final Provider<UserRepo> userRepositoryProvider;

    private final Provider<ChannelRewardConfig> appRepoProvider;

    private final Provider<Context> contextProvider;

    /**
     * Stores the six providers unchanged with no null checks, so a null provider fails only later,
     * with a NullPointerException when get() calls it.
     */
    public HomeViewModelFactory(Provider<UserProfileRepository> currentUserProvider,
                                Provider<TokenStore> tokenStorageProvider,
                                Provider<AppPreferencesImpl> appPreferenceProvider,
                                Provider<UserRepo> userRepositoryProvider,
                                Provider<ChannelRewardConfig> appRepoProvider,
                                Provider<Context> contextProvider) {
        this.currentUserProvider = currentUserProvider;
        this.tokenStorageProvider = tokenStorageProvider;
        this.appPreferenceProvider = appPreferenceProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.appRepoProvider = appRepoProvider;
        this.contextProvider = contextProvider;
    }


    /**
     * Java evaluates the arguments left to right, so the providers are called once each in this
     * order, and an exception from one stops construction before any later provider runs.
     */
    @Override
    public HomeViewModel get() {
        // Order is UserProfileRepository, TokenStore, AppPreferencesImpl, UserRepo,
        // ChannelRewardConfig, Context. The field named appRepoProvider supplies
        // ChannelRewardConfig.
        return new HomeViewModel(currentUserProvider.get(), tokenStorageProvider.get(), appPreferenceProvider.get(), userRepositoryProvider.get(), appRepoProvider.get(), contextProvider.get());
    }
}
