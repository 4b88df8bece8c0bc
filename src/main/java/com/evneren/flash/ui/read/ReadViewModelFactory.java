/*
 * Supplies ReadViewModel instances to the dependency graph. The constructor stores one provider
 * per view model dependency without checking them. Then get resolves them all and hands the
 * results to the view model constructor, so nothing is shared between calls except what the
 * providers themselves return.
 */
package com.evneren.flash.ui.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.VoteRepository;

/**
 * Builds a new ReadViewModel from nine providers on each get(), typed as Object.
 */
public final class ReadViewModelFactory implements dagger.internal.Factory {
  /**
   * Asked first in get, so a failure here stops every later provider from being asked.
   */
  private final javax.inject.Provider<FeedRepository> feedRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<UserRelationRepo> relationshipRepoProvider;
  /**
   * Carries AppPreferencesImpl, a different type from the SharedPreferences held in
   * sharedPreferencesProvider, and each one goes to its own constructor argument.
   */
  private final javax.inject.Provider<AppPreferencesImpl> appPreferenceProvider;
  private final javax.inject.Provider<ClaimRepo> claimRepoProvider;
  private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;
  /**
   * Asked last in get, and it runs only after the other eight providers have returned.
   */
  private final javax.inject.Provider<VoteRepository> voteRepoProvider;

  /**
   * The parameter order here is independent of the ReadViewModel constructor, and only get has to
   * follow that order.
   */
  public ReadViewModelFactory(
      javax.inject.Provider<FeedRepository> feedRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<UserRelationRepo> relationshipRepoProvider,
      javax.inject.Provider<AppPreferencesImpl> appPreferenceProvider,
      javax.inject.Provider<ClaimRepo> claimRepoProvider,
      javax.inject.Provider<SharedPreferences> sharedPreferencesProvider,
      javax.inject.Provider<VoteRepository> voteRepoProvider) {
    // A null provider is accepted here and surfaces as NullPointerException only when get reaches
    // it, after the providers before it have already been asked.
    this.feedRepoProvider = feedRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.contextProvider = contextProvider;
    this.relationshipRepoProvider = relationshipRepoProvider;
    this.appPreferenceProvider = appPreferenceProvider;
    this.claimRepoProvider = claimRepoProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.voteRepoProvider = voteRepoProvider;
  }

  @Override
  public final Object get() {
    // Keep this order in step with the ReadViewModel constructor and match by type:
    // relationshipRepoProvider carries UserRelationRepo, claimRepoProvider ClaimRepo, and
    // voteRepoProvider VoteRepository. The providers are asked left to right on each call.
    return new ReadViewModel(
        feedRepoProvider.get(),
        userRepoProvider.get(),
        currentUserProvider.get(),
        contextProvider.get(),
        relationshipRepoProvider.get(),
        appPreferenceProvider.get(),
        claimRepoProvider.get(),
        sharedPreferencesProvider.get(),
        voteRepoProvider.get());
  }

}
