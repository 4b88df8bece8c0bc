/*
 * Supplies IoRecordViewModel from one UserSpaceRepository provider, resolved once per get(). It
 * implements the raw Factory type, so get() returns Object.
 */
package com.evneren.flash.ui.iodetal;

import com.evneren.flash.data.repository.UserSpaceRepository;

public final class IoRecordViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<UserSpaceRepository> repoProvider;

    public IoRecordViewModelFactory(javax.inject.Provider<UserSpaceRepository> userSpaceRepoProvider) {
        this.repoProvider = userSpaceRepoProvider;
    }

    @Override
    public final Object get() {
        // Builds a new IoRecordViewModel per call from the UserSpaceRepository provider.
        return new IoRecordViewModel(this.repoProvider.get());
    }
}
