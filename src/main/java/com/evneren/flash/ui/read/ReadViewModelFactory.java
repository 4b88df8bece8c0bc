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
  private final javax.inject.Provider<FeedRepository> bookRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<UserRelationRepo> progressRepoProvider;
  private final javax.inject.Provider<AppPreferencesImpl> appConfigProvider;
  private final javax.inject.Provider<ClaimRepo> downloadRepoProvider;
  private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;
  private final javax.inject.Provider<VoteRepository> readCacheRepoProvider;

  public ReadViewModelFactory(
      javax.inject.Provider<FeedRepository> bookRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<UserRelationRepo> progressRepoProvider,
      javax.inject.Provider<AppPreferencesImpl> appConfigProvider,
      javax.inject.Provider<ClaimRepo> downloadRepoProvider,
      javax.inject.Provider<SharedPreferences> sharedPreferencesProvider,
      javax.inject.Provider<VoteRepository> readCacheRepoProvider) {
    this.bookRepoProvider = bookRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.contextProvider = contextProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.appConfigProvider = appConfigProvider;
    this.downloadRepoProvider = downloadRepoProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.readCacheRepoProvider = readCacheRepoProvider;
  }

  @Override
  public final Object get() {
    // Keep this order in step with the ReadViewModel constructor and match by type:
    // progressRepoProvider carries UserRelationRepo, downloadRepoProvider ClaimRepo, and
    // readCacheRepoProvider VoteRepository. The providers are asked left to right on each call.
    return new ReadViewModel(
        bookRepoProvider.get(),
        userRepoProvider.get(),
        currentUserProvider.get(),
        contextProvider.get(),
        progressRepoProvider.get(),
        appConfigProvider.get(),
        downloadRepoProvider.get(),
        sharedPreferencesProvider.get(),
        readCacheRepoProvider.get());
  }

}
