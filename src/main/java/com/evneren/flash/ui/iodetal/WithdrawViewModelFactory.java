package com.evneren.flash.ui.iodetal;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UnreadRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

/**
 * Supplies WithdrawViewModel. Field names do not follow their types: detailRepoProvider holds the
 * UserSpaceRepository and configProvider holds the UnreadRepository.
 */
public final class WithdrawViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<UserSpaceRepository> detailRepoProvider;
    private final javax.inject.Provider<UserRepo> sourceProvider;
    private final javax.inject.Provider<UserProfileRepository> sdkProvider;
    private final javax.inject.Provider<UnreadRepository> configProvider;

    public WithdrawViewModelFactory(
            javax.inject.Provider<UserSpaceRepository> userSpaceRepoProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<UserProfileRepository> userProfileRepositoryProvider, javax.inject.Provider<UnreadRepository> unreadRepositoryProvider) {
        this.detailRepoProvider = userSpaceRepoProvider;
        this.sourceProvider = userRepoProvider;
        this.sdkProvider = userProfileRepositoryProvider;
        this.configProvider = unreadRepositoryProvider;
    }

    @Override
    public final Object get() {
        // Argument order matches the constructor: user space, user, profile, then unread
        // repository.
        return new WithdrawViewModel(this.detailRepoProvider.get(), this.sourceProvider.get(), this.sdkProvider.get(), this.configProvider.get());
    }
}
