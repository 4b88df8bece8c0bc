package com.evneren.flash.ui.emojidub.video;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.DubResultRepository;
import com.evneren.flash.data.upload.UploaderProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces a DubVideoCreator, not a view model. Every get() builds a new one from freshly resolved
 * providers.
 */
public final class DubVideoCreatorFactory implements Factory<DubVideoCreator> {
    private final Provider<Context> contextProvider;

    private final Provider<DubResultRepository> videoRepositoryProvider;

    private final Provider<AppDirectories> configProvider;

    private final Provider<UploaderProvider> dataSdkProvider;

    private final Provider<CreationRepository> videoDataProvider;

    private final Provider<UserProfileRepository> sdkProvider;

    public DubVideoCreatorFactory(Provider<Context> contextProvider,
                                    Provider<DubResultRepository> videoRepositoryProvider, Provider<AppDirectories> configProvider,
                                    Provider<UploaderProvider> dataSdkProvider, Provider<CreationRepository> videoDataProvider,
                                    Provider<UserProfileRepository> sdkProvider) {
        this.contextProvider = contextProvider;
        this.videoRepositoryProvider = videoRepositoryProvider;
        this.configProvider = configProvider;
        this.dataSdkProvider = dataSdkProvider;
        this.videoDataProvider = videoDataProvider;
        this.sdkProvider = sdkProvider;
    }

    @Override
    public DubVideoCreator get() {
        // Order is Context, DubResultRepository, AppDirectories, UploaderProvider,
        // CreationRepository, UserProfileRepository. The field names do not match these types.
        return new DubVideoCreator(contextProvider.get(), videoRepositoryProvider.get(), configProvider.get(), dataSdkProvider.get(), videoDataProvider.get(), sdkProvider.get());
    }
}
