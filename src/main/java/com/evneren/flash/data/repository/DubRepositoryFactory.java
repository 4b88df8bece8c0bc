package com.evneren.flash.data.repository;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.EmojiDubApi;
import com.evneren.flash.ui.emojidub.video.DubVideoCreator;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for DubRepository. Each of the five providers is resolved once per get() call.
 */
public final class DubRepositoryFactory implements Factory {
    private final Provider<Context> context;
    private final Provider<EmojiDubApi> videoStore;
    private final Provider<TokenStore> sdkApi;
    private final Provider<UserProfileRepository> sdkCache;
    private final Provider<DubVideoCreator> videoProcessor;

    public DubRepositoryFactory(Provider<Context> context, Provider<EmojiDubApi> videoStore, Provider<TokenStore> sdkApi, Provider<UserProfileRepository> sdkCache, Provider<DubVideoCreator> videoProcessor) {
        this.context = context;
        this.videoStore = videoStore;
        this.sdkApi = sdkApi;
        this.sdkCache = sdkCache;
        this.videoProcessor = videoProcessor;
    }

    /**
     * No instance is kept, so every get() yields a separate DubRepository. The arguments follow
     * the order of the DubRepository constructor.
     */
    @Override
    public final Object get() {
        return new DubRepository(this.context.get(), this.videoStore.get(), this.sdkApi.get(), this.sdkCache.get(), this.videoProcessor.get());
    }
}
