package com.evneren.flash.ui.live.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.LiveRepository;

/**
 * Supplies LiveHostRoomViewModel. configProvider holds AppDirectories, not a configuration object.
 */
public final class LiveHostRoomViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> repoProvider;
    private final javax.inject.Provider<UserProfileRepository> sdkProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<AppDirectories> configProvider;
    private final javax.inject.Provider<SharedPreferences> prefsProvider;

    public LiveHostRoomViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserProfileRepository> sdkProvider,
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppDirectories> appDirectoriesProvider,
            javax.inject.Provider<SharedPreferences> prefsProvider) {
        this.repoProvider = liveRepoProvider;
        this.sdkProvider = sdkProvider;
        this.contextProvider = contextProvider;
        this.configProvider = appDirectoriesProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public final Object get() {
        // Argument order follows the constructor: live repository, profile repository, context,
        // directories, then preferences. Every get() builds a new instance.
        return new LiveHostRoomViewModel(this.repoProvider.get(), this.sdkProvider.get(), this.contextProvider.get(),
                this.configProvider.get(), this.prefsProvider.get());
    }
}
