/*
 * Builds a LiveGuestViewModel from seven injected providers via the get() of
 * dagger.internal.Factory. The constructor keeps the providers untouched. Each get() asks every
 * provider for a value, from the live repository through to the context, and hands the results to
 * the view model's constructor. Because the get() calls happen at that moment, each view model
 * receives whatever the providers return then.
 */
package com.evneren.flash.ui.live.guest;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.ChargeRepository;
import com.evneren.flash.data.repository.EmojiRepository;
import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Supplies LiveGuestViewModel.
 */
public final class LiveGuestViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<LiveRepository> liveRepoProvider;
    /**
     * Despite its name, this provider gives the UserProfileRepository and not a user object. It
     * fills the view model's second constructor parameter.
     */
    private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
    private final javax.inject.Provider<EmojiRepository> emojiRepoProvider;
    private final javax.inject.Provider<UserRelationRepo> userRelationRepoProvider;
    private final javax.inject.Provider<UserRepo> userRepoProvider;
    private final javax.inject.Provider<ChargeRepository> chargeRepoProvider;
    private final javax.inject.Provider<Context> contextProvider;

    /**
     * The parameter order here is the same as the order in which get() passes the values on.
     * Keeping both in step avoids mixing up the providers, since several share the repository
     * types.
     */
    public LiveGuestViewModelFactory(
            javax.inject.Provider<LiveRepository> liveRepoProvider, javax.inject.Provider<UserProfileRepository> currentUserProvider,
            javax.inject.Provider<EmojiRepository> emojiRepoProvider, javax.inject.Provider<UserRelationRepo> userRelationRepoProvider,
            javax.inject.Provider<UserRepo> userRepoProvider, javax.inject.Provider<ChargeRepository> chargeRepoProvider,  javax.inject.Provider<Context> contextProvider) {
        this.liveRepoProvider = liveRepoProvider;
        this.currentUserProvider = currentUserProvider;
        this.emojiRepoProvider = emojiRepoProvider;
        this.userRelationRepoProvider = userRelationRepoProvider;
        this.userRepoProvider = userRepoProvider;
        this.chargeRepoProvider = chargeRepoProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Since get() returns Object under the raw interface, callers must cast the result to
     * LiveGuestViewModel.
     */
    @Override
    public final Object get() {
        // Seven arguments in constructor order: live, profile, emoji, relation, user and charge
        // repository, then context. A new view model is built on every call.
        return new LiveGuestViewModel(this.liveRepoProvider.get(), this.currentUserProvider.get(), this.emojiRepoProvider.get(), this.userRelationRepoProvider.get(), this.userRepoProvider.get(), this.chargeRepoProvider.get(), this.contextProvider.get());
    }
}
