package com.evneren.flash.ui.emojidub;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.DubRepository;
import com.evneren.flash.data.upload.UploaderProvider;
import com.evneren.flash.ui.live.IMMessageManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new DubGameViewModel on every get() and caches nothing itself, so whether dependencies
 * are shared depends on each provider's own scope.
 */
public final class DubGameViewModelFactory implements Factory<DubGameViewModel> {
    private final Provider<Context> contextProvider;

    private final Provider<UserProfileRepository> sdkProvider;

    private final Provider<DubRepository> userRepositoryProvider;

    private final Provider<IMMessageManager.UserSigProvider> liveProvider;

    private final Provider<AppDirectories> configProvider;

    private final Provider<UploaderProvider> dataProvider;

    public DubGameViewModelFactory(Provider<Context> contextProvider,
                                   Provider<UserProfileRepository> sdkProvider, Provider<DubRepository> userRepositoryProvider,
                                   Provider<IMMessageManager.UserSigProvider> liveProvider, Provider<AppDirectories> configProvider, Provider<UploaderProvider> dataProvider) {
        this.contextProvider = contextProvider;
        this.sdkProvider = sdkProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.liveProvider = liveProvider;
        this.configProvider = configProvider;
        this.dataProvider = dataProvider;
    }

    @Override
    public DubGameViewModel get() {
        // Arguments follow the DubGameViewModel constructor order. Several field names do not
        // match the types they hold, so order by type, not by name.
        return new DubGameViewModel(contextProvider.get(), sdkProvider.get(), userRepositoryProvider.get(), liveProvider.get(), configProvider.get(), dataProvider.get());
    }
}
