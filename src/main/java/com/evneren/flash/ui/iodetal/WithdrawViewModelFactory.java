/*
 * Supplies WithdrawViewModel from four providers, resolved left to right into a new instance on
 * each get(). Because the class implements the raw Factory type, get() is declared to return
 * Object, and callers must cast the result.
 */
package com.evneren.flash.ui.iodetal;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UnreadRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

/**
 * Supplies WithdrawViewModel. repoProvider holds the UserSpaceRepository and
 * unReadModuleRepoProvider holds the UnreadRepository.
 */
public final class WithdrawViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<UserSpaceRepository> repoProvider;
    /**
     * UserRepo and UserProfileRepository are separate dependencies, passed second and third.
     */
    private final javax.inject.Provider<UserRepo> userRepoProvider;
    private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
    private final javax.inject.Provider<UnreadRepository> unReadModuleRepoProvider;

    /**
     * No provider is checked or resolved here; each is stored as given and first used in get().
     */
    public WithdrawViewModelFactory(
            javax.inject.Provider<UserSpaceRepository> repoProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<UserProfileRepository> currentUserProvider, javax.inject.Provider<UnreadRepository> unReadModuleRepoProvider) {
        this.repoProvider = repoProvider;
        this.userRepoProvider = userRepoProvider;
        this.currentUserProvider = currentUserProvider;
        this.unReadModuleRepoProvider = unReadModuleRepoProvider;
    }

    @Override
    public final Object get() {
        // Argument order matches the constructor: user space, user, profile, then unread
        // repository.
        return new WithdrawViewModel(this.repoProvider.get(), this.userRepoProvider.get(), this.currentUserProvider.get(), this.unReadModuleRepoProvider.get());
    }
}
