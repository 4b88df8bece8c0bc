package com.evneren.flash.ui.emojidub.home;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.repository.DubRepository;
import com.evneren.flash.ui.live.IMMessageManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a fresh DubHomeViewModel per get(), resolving every provider at call time rather than at
 * construction.
 */
public final class DubHomeViewModelFactory implements Factory<DubHomeViewModel> {
    private final Provider<Context> contextProvider;

    private final Provider<UserProfileRepository> sdkProvider;

    private final Provider<TokenStore> dataSdkProvider;

    private final Provider<DubRepository> userRepositoryProvider;

    private final Provider<IMMessageManager.UserSigProvider> liveProvider;

    public DubHomeViewModelFactory(Provider<Context> contextProvider,
                                   Provider<UserProfileRepository> sdkProvider, Provider<TokenStore> dataSdkProvider,
                                   Provider<DubRepository> userRepositoryProvider, Provider<IMMessageManager.UserSigProvider> liveProvider) {
        this.contextProvider = contextProvider;
        this.sdkProvider = sdkProvider;
        this.dataSdkProvider = dataSdkProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.liveProvider = liveProvider;
    }

    @Override
    public DubHomeViewModel get() {
        // Order is Context, UserProfileRepository, TokenStore, DubRepository, UserSigProvider,
        // matching the DubHomeViewModel constructor.
        return new DubHomeViewModel(contextProvider.get(), sdkProvider.get(), dataSdkProvider.get(), userRepositoryProvider.get(), liveProvider.get());
    }
}
