package com.evneren.flash.ui.live.guest;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.ChargeRepository;
import com.evneren.flash.data.repository.EmojiRepository;
import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Supplies LiveGuestViewModel. Field names do not follow their types: accountProvider holds
 * EmojiRepository, roomProvider holds UserRelationRepo, and userProvider holds ChargeRepository.
 */
public final class LiveGuestViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> repoProvider;
    private final javax.inject.Provider<UserProfileRepository> sdkProvider;
    private final javax.inject.Provider<EmojiRepository> accountProvider;
    private final javax.inject.Provider<UserRelationRepo> roomProvider;
    private final javax.inject.Provider<UserRepo> sourceProvider;
    private final javax.inject.Provider<ChargeRepository> userProvider;
    private final javax.inject.Provider<Context> contextProvider;

    public LiveGuestViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserProfileRepository> sdkProvider,
            javax.inject.Provider<EmojiRepository> emojiRepoProvider, javax.inject.Provider<UserRelationRepo> userRelationRepoProvider,
            javax.inject.Provider<UserRepo> userRepoProvider, javax.inject.Provider<ChargeRepository> chargeRepoProvider,  javax.inject.Provider<Context> contextProvider) {
        this.repoProvider = liveRepoProvider;
        this.sdkProvider = sdkProvider;
        this.accountProvider = emojiRepoProvider;
        this.roomProvider = userRelationRepoProvider;
        this.sourceProvider = userRepoProvider;
        this.userProvider = chargeRepoProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Seven arguments in constructor order: live, profile, emoji, relation, user and charge
        // repository, then context. A new view model is built on every call.
        return new LiveGuestViewModel(this.repoProvider.get(), this.sdkProvider.get(), this.accountProvider.get(), this.roomProvider.get(), this.sourceProvider.get(), this.userProvider.get(), this.contextProvider.get());
    }
}
