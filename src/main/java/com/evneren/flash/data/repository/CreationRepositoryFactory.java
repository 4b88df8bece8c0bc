package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.api.ContentApi;
import com.evneren.flash.data.api.CreationApi;
import com.evneren.flash.data.upload.DownloaderProvider;
import com.evneren.flash.data.upload.UploaderProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for CreationRepository. It holds one provider per constructor argument and
 * resolves them only when get() is called.
 */
public final class CreationRepositoryFactory implements Factory {
    private final Provider<UploaderProvider> remoteApi;
    private final Provider<DownloaderProvider> dubApi;
    private final Provider<CreationApi> emojiStore;
    private final Provider<TokenStore> sdkApi;
    private final Provider<AppDirectories> appConfig;
    private final Provider<UserProfileRepository> sdkCache;
    private final Provider<FeedRepository> configHolder;
    private final Provider<ContentApi> resultStore;

    public CreationRepositoryFactory(Provider<UploaderProvider> remoteApi, Provider<DownloaderProvider> dubApi, Provider<CreationApi> emojiStore, Provider<TokenStore> sdkApi, Provider<AppDirectories> appConfig, Provider<UserProfileRepository> sdkCache, Provider<FeedRepository> configHolder, Provider<ContentApi> resultStore) {
        this.remoteApi = remoteApi;
        this.dubApi = dubApi;
        this.emojiStore = emojiStore;
        this.sdkApi = sdkApi;
        this.appConfig = appConfig;
        this.sdkCache = sdkCache;
        this.configHolder = configHolder;
        this.resultStore = resultStore;
    }

    /**
     * Every call asks all eight providers again and builds a new CreationRepository, so any
     * sharing between repositories comes from the providers themselves.
     */
    @Override
    public final Object get() {
        return new CreationRepository(this.remoteApi.get(), this.dubApi.get(), this.emojiStore.get(), this.sdkApi.get(), this.appConfig.get(), this.sdkCache.get(), this.configHolder.get(), this.resultStore.get());
    }
}
