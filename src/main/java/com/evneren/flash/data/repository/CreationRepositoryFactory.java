/*
 * Supplies CreationRepository instances to Dagger from eight injected providers: upload and
 * download, the creation and content APIs, token and profile sources, directory config and the
 * feed repository. The raw Factory type makes get() return Object, so callers must cast the result
 * to CreationRepository.
 */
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
    private final Provider<UploaderProvider> uploaderManagerProvider;
    private final Provider<DownloaderProvider> downloaderManagerProvider;
    private final Provider<CreationApi> creationApiProvider;
    private final Provider<TokenStore> tokenStorageProvider;
    private final Provider<AppDirectories> fileConfigProvider;
    private final Provider<UserProfileRepository> currentUserProvider;
    /**
     * Resolving this provider may build a whole FeedRepository, with its own five inputs, each
     * time get() runs.
     */
    private final Provider<FeedRepository> feedRepoProvider;
    private final Provider<ContentApi> feedServiceProvider;

    /**
     * Stores the providers without calling them or checking them for null, so a null provider only
     * shows up as a NullPointerException when get() dereferences it.
     */
    public CreationRepositoryFactory(Provider<UploaderProvider> uploaderManagerProvider, Provider<DownloaderProvider> downloaderManagerProvider, Provider<CreationApi> creationApiProvider, Provider<TokenStore> tokenStorageProvider, Provider<AppDirectories> fileConfigProvider, Provider<UserProfileRepository> currentUserProvider, Provider<FeedRepository> feedRepoProvider, Provider<ContentApi> feedServiceProvider) {
        this.uploaderManagerProvider = uploaderManagerProvider;
        this.downloaderManagerProvider = downloaderManagerProvider;
        this.creationApiProvider = creationApiProvider;
        this.tokenStorageProvider = tokenStorageProvider;
        this.fileConfigProvider = fileConfigProvider;
        this.currentUserProvider = currentUserProvider;
        this.feedRepoProvider = feedRepoProvider;
        this.feedServiceProvider = feedServiceProvider;
    }

    /**
     * Every call asks all eight providers again and builds a new CreationRepository, so any
     * sharing between repositories comes from the providers themselves.
     */
    @Override
    public final Object get() {
        // Arguments must stay in CreationRepository's constructor order. They resolve left to
        // right, so if one provider throws, the later ones are never asked and no repository is
        // built.
        return new CreationRepository(this.uploaderManagerProvider.get(), this.downloaderManagerProvider.get(), this.creationApiProvider.get(), this.tokenStorageProvider.get(), this.fileConfigProvider.get(), this.currentUserProvider.get(), this.feedRepoProvider.get(), this.feedServiceProvider.get());
    }
}
