/*
 * Typed as Factory<DubGameViewModel>, so unlike the raw factories of the creation screens its
 * get() returns the view model type and needs no cast. The constructor only stores its six
 * providers, and none is queried before get().
 */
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

    /**
     * currentUserProvider yields UserProfileRepository.
     */
    private final Provider<UserProfileRepository> currentUserProvider;

    private final Provider<DubRepository> dubRepoProvider;

    /**
     * Yields an IMMessageManager.UserSigProvider instance, which get() passes on whole rather than
     * any value read from it.
     */
    private final Provider<IMMessageManager.UserSigProvider> userSigProviderProvider;

    /**
     * fileConfigProvider yields AppDirectories, and uploadManagerProvider yields UploaderProvider.
     */
    private final Provider<AppDirectories> fileConfigProvider;

    private final Provider<UploaderProvider> uploadManagerProvider;

    /**
     * Public, with no create(); parameters follow the field order, which is also the view model's
     * argument order.
     */
    public DubGameViewModelFactory(Provider<Context> contextProvider,
                                   Provider<UserProfileRepository> currentUserProvider, Provider<DubRepository> dubRepoProvider,
                                   Provider<IMMessageManager.UserSigProvider> userSigProviderProvider, Provider<AppDirectories> fileConfigProvider, Provider<UploaderProvider> uploadManagerProvider) {
        this.contextProvider = contextProvider;
        this.currentUserProvider = currentUserProvider;
        this.dubRepoProvider = dubRepoProvider;
        this.userSigProviderProvider = userSigProviderProvider;
        this.fileConfigProvider = fileConfigProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    @Override
    public DubGameViewModel get() {
        // Arguments follow the DubGameViewModel constructor order.
        return new DubGameViewModel(contextProvider.get(), currentUserProvider.get(), dubRepoProvider.get(), userSigProviderProvider.get(), fileConfigProvider.get(), uploadManagerProvider.get());
    }
}
