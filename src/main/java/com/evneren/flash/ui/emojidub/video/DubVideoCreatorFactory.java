/*
 * Typed as Factory<DubVideoCreator>, so get() returns the creator directly. The constructor keeps
 * its six providers unresolved. Each get() resolves all six and passes them in one call, so
 * creators share only what the bindings themselves share.
 */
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

    /**
     * dubRepoProvider yields DubResultRepository, not the DubRepository the game and home
     * factories take under similar names.
     */
    private final Provider<DubResultRepository> dubRepoProvider;

    private final Provider<AppDirectories> fileConfigProvider;

    /**
     * Yields UploaderProvider, the type DubGameViewModelFactory keeps under uploadManagerProvider.
     */
    private final Provider<UploaderProvider> uploaderManagerProvider;

    private final Provider<CreationRepository> creationRepoProvider;

    /**
     * currentUserProvider yields UserProfileRepository.
     */
    private final Provider<UserProfileRepository> currentUserProvider;

    /**
     * Parameters follow the field order, which matches the argument order in get().
     */
    public DubVideoCreatorFactory(Provider<Context> contextProvider,
                                    Provider<DubResultRepository> dubRepoProvider, Provider<AppDirectories> fileConfigProvider,
                                    Provider<UploaderProvider> uploaderManagerProvider, Provider<CreationRepository> creationRepoProvider,
                                    Provider<UserProfileRepository> currentUserProvider) {
        this.contextProvider = contextProvider;
        this.dubRepoProvider = dubRepoProvider;
        this.fileConfigProvider = fileConfigProvider;
        this.uploaderManagerProvider = uploaderManagerProvider;
        this.creationRepoProvider = creationRepoProvider;
        this.currentUserProvider = currentUserProvider;
    }

    @Override
    public DubVideoCreator get() {
        // Order is Context, DubResultRepository, AppDirectories, UploaderProvider,
        // CreationRepository, UserProfileRepository.
        return new DubVideoCreator(contextProvider.get(), dubRepoProvider.get(), fileConfigProvider.get(), uploaderManagerProvider.get(), creationRepoProvider.get(), currentUserProvider.get());
    }
}
