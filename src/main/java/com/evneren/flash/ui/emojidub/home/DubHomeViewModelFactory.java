/*
 * Typed as Factory<DubHomeViewModel>, so get() returns the view model without a cast. Its five
 * providers are stored as given and resolved only inside get(), so building the factory creates
 * none of the dependencies.
 */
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

    private final Provider<UserProfileRepository> currentUserProvider;

    /**
     * Yields a TokenStore, a dependency the game room factory does not take.
     */
    private final Provider<TokenStore> tokenStorageProvider;

    /**
     * emojiDubRepoProvider yields the same DubRepository type that DubGameViewModelFactory's
     * dubRepoProvider does.
     */
    private final Provider<DubRepository> emojiDubRepoProvider;

    private final Provider<IMMessageManager.UserSigProvider> userSigProviderProvider;

    /**
     * Parameters come in the constructor order of DubHomeViewModel, which is also the field order.
     */
    public DubHomeViewModelFactory(Provider<Context> contextProvider,
                                   Provider<UserProfileRepository> currentUserProvider, Provider<TokenStore> tokenStorageProvider,
                                   Provider<DubRepository> emojiDubRepoProvider, Provider<IMMessageManager.UserSigProvider> userSigProviderProvider) {
        this.contextProvider = contextProvider;
        this.currentUserProvider = currentUserProvider;
        this.tokenStorageProvider = tokenStorageProvider;
        this.emojiDubRepoProvider = emojiDubRepoProvider;
        this.userSigProviderProvider = userSigProviderProvider;
    }

    @Override
    public DubHomeViewModel get() {
        // Order is Context, UserProfileRepository, TokenStore, DubRepository, UserSigProvider,
        // matching the DubHomeViewModel constructor.
        return new DubHomeViewModel(contextProvider.get(), currentUserProvider.get(), tokenStorageProvider.get(), emojiDubRepoProvider.get(), userSigProviderProvider.get());
    }
}
