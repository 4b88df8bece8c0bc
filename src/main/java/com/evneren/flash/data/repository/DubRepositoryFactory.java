/*
 * Dagger factory for DubRepository, which needs five inputs: a Context, the emoji-dub API, the
 * token store, the user profile repository and a DubVideoCreator. Each get() queries all five
 * providers and returns a new repository.
 */
package com.evneren.flash.data.repository;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.EmojiDubApi;
import com.evneren.flash.ui.emojidub.video.DubVideoCreator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DubRepositoryFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<EmojiDubApi> dubApiServiceProvider;
    private final Provider<TokenStore> tokenStorageProvider;
    private final Provider<UserProfileRepository> currentUserProvider;
    private final Provider<DubVideoCreator> videoCreatorProvider;

    /**
     * The constructor only stores the five providers; nothing is resolved until get().
     */
    public DubRepositoryFactory(Provider<Context> contextProvider, Provider<EmojiDubApi> dubApiServiceProvider, Provider<TokenStore> tokenStorageProvider, Provider<UserProfileRepository> currentUserProvider, Provider<DubVideoCreator> videoCreatorProvider) {
        this.contextProvider = contextProvider;
        this.dubApiServiceProvider = dubApiServiceProvider;
        this.tokenStorageProvider = tokenStorageProvider;
        this.currentUserProvider = currentUserProvider;
        this.videoCreatorProvider = videoCreatorProvider;
    }

    @Override
    public final Object get() {
        // The raw Factory type makes get() return Object, so callers must cast the result to
        // DubRepository.
        return new DubRepository(this.contextProvider.get(), this.dubApiServiceProvider.get(), this.tokenStorageProvider.get(), this.currentUserProvider.get(), this.videoCreatorProvider.get());
    }
}
