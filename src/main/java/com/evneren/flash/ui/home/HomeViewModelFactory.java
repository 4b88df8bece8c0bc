package com.evneren.flash.ui.home;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.ChannelRewardConfig;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new HomeViewModel on each get() from six providers resolved at call time.
 */
public final class HomeViewModelFactory implements Factory<HomeViewModel> {
    private final Provider<UserProfileRepository> sdkProvider;

    private final Provider<TokenStore> dataSdkProvider;

    private final Provider<AppPreferencesImpl> settingsProvider;

    private final Provider<UserRepo> userRepositoryProvider;

    private final Provider<ChannelRewardConfig> feedRepositoryProvider;

    private final Provider<Context> contextProvider;

    public HomeViewModelFactory(Provider<UserProfileRepository> sdkProvider,
                                Provider<TokenStore> dataSdkProvider,
                                Provider<AppPreferencesImpl> settingsProvider,
                                Provider<UserRepo> userRepositoryProvider,
                                Provider<ChannelRewardConfig> feedRepositoryProvider,
                                Provider<Context> contextProvider) {
        this.sdkProvider = sdkProvider;
        this.dataSdkProvider = dataSdkProvider;
        this.settingsProvider = settingsProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.feedRepositoryProvider = feedRepositoryProvider;
        this.contextProvider = contextProvider;
    }


    @Override
    public HomeViewModel get() {
        // Order is UserProfileRepository, TokenStore, AppPreferencesImpl, UserRepo,
        // ChannelRewardConfig, Context. The field named feedRepositoryProvider supplies
        // ChannelRewardConfig.
        return new HomeViewModel(sdkProvider.get(), dataSdkProvider.get(), settingsProvider.get(), userRepositoryProvider.get(), feedRepositoryProvider.get(), contextProvider.get());
    }
}
