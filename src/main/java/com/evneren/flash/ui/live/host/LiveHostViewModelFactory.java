/*
 * Builds a LiveHostViewModel on demand and takes its LiveRepository from an injected provider each
 * time get is called.
 */
package com.evneren.flash.ui.live.host;

import com.evneren.flash.data.repository.LiveRepository;

public final class LiveHostViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> repoProvider;

    public LiveHostViewModelFactory(javax.inject.Provider<LiveRepository> liveRepoProvider) {
        this.repoProvider = liveRepoProvider;
    }

    @Override
    public final Object get() {
        // The provider is queried on every call, so the provider's scope decides whether view
        // models share one repository; each call returns a new view model.
        return new LiveHostViewModel(this.repoProvider.get());
    }
}
