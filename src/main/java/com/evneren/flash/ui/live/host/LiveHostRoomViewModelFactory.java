/*
 * A Dagger factory that holds five javax.inject providers and, on each get(), takes one value from
 * each and passes them to the LiveHostRoomViewModel constructor. The providers are set once at
 * construction and never replaced, so every instance it builds draws from the same sources.
 */
package com.evneren.flash.ui.live.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.LiveRepository;

/**
 * Supplies LiveHostRoomViewModel.
 */
public final class LiveHostRoomViewModelFactory implements dagger.internal.Factory {
    /**
     * No provider is called until get() runs, so each dependency is resolved only when a view
     * model is built, not when the factory is made.
     */
    private final javax.inject.Provider<LiveRepository> liveRepoProvider;
    private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<AppDirectories> appDirectoriesProvider;
    private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;

    /**
     * Stores the providers without calling them or checking them for null, so a null provider
     * fails only on the first get().
     */
    public LiveHostRoomViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserProfileRepository> currentUserProvider,
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppDirectories> appDirectoriesProvider,
            javax.inject.Provider<SharedPreferences> sharedPreferencesProvider) {
        this.liveRepoProvider = liveRepoProvider;
        this.currentUserProvider = currentUserProvider;
        this.contextProvider = contextProvider;
        this.appDirectoriesProvider = appDirectoriesProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    /**
     * The override keeps the raw Factory signature, so the result is typed Object, not
     * LiveHostRoomViewModel.
     */
    @Override
    public final Object get() {
        // Argument order follows the constructor: live repository, profile repository, context,
        // directories, then preferences. Every get() builds a new instance.
        return new LiveHostRoomViewModel(this.liveRepoProvider.get(), this.currentUserProvider.get(), this.contextProvider.get(),
                this.appDirectoriesProvider.get(), this.sharedPreferencesProvider.get());
    }
}
