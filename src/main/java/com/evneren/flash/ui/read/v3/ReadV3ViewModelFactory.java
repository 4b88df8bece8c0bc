/*
 * Creates a new ReadViewModel on every get() call by taking one value from each of nine injected
 * providers and passing them to its constructor in a fixed order. The constructor only stores the
 * providers, so no dependency is resolved until get() runs. Each provider is called once per
 * get(). Whether two ReadViewModel instances share repository objects therefore depends on how
 * those providers scope what they return.
 */
package com.evneren.flash.ui.read.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.VoteRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the nine-argument ReadViewModel. The first five providers match the old reader's ReadViewModelFactory
 * in type and order, and the last four are extra.
 */
public final class ReadV3ViewModelFactory implements Factory {
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserRelationRepo> relationshipRepoProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  private final Provider<ClaimRepo> claimRepoProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<VoteRepository> voteRepoProvider;

  /**
   * Each provider is stored unchanged and none is called here, so building this factory never
   * creates any repository, context or preferences object.
   */
  public ReadV3ViewModelFactory(Provider<FeedRepository> feedRepoProvider,
      Provider<UserRepo> userRepoProvider, Provider<UserProfileRepository> currentUserProvider,
      Provider<Context> contextProvider, Provider<UserRelationRepo> relationshipRepoProvider,
      Provider<AppPreferencesImpl> appPreferenceProvider, Provider<ClaimRepo> claimRepoProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<VoteRepository> voteRepoProvider) {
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

  /**
   * Because the raw Factory type is implemented, get() is typed as Object. Arguments are passed in
   * field order (feed, user, profile, context, relation, app preferences, claim, shared
   * preferences, vote), and that order must match the ReadViewModel constructor's parameter
   * positions.
   */
  @Override
  public final Object get() {
    return new ReadViewModel(feedRepoProvider.get(), userRepoProvider.get(), currentUserProvider.get(), contextProvider.get(), relationshipRepoProvider.get(), appPreferenceProvider.get(), claimRepoProvider.get(), sharedPreferencesProvider.get(), voteRepoProvider.get());
  }
}
