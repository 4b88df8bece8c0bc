/*
 * Builds a ShareViewModel from seven dependencies, each held as a Provider that is resolved only
 * when get() runs. The constructor is private, so instances are obtained through the static create
 * method. Each get() call asks every provider for a value and passes the values to the view model
 * in constructor order.
 */
package com.evneren.flash.ui.share;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() is typed as Object and callers cast the result to
 * ShareViewModel.
 */
public final class ShareViewModelFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  private final Provider<UserRepo> userRepositoryProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<CreationRepository> creationRepositoryProvider;

  private final Provider<ClaimRepo> claimRepositoryProvider;

  /**
   * Only stores the providers without calling them, so no dependency is created until get() runs.
   */
  private ShareViewModelFactory(Provider<Context> contextProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<UserRepo> userRepositoryProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<CreationRepository> creationRepositoryProvider,
      Provider<ClaimRepo> claimRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.appPreferenceProvider = appPreferenceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.currentUserProvider = currentUserProvider;
    this.creationRepositoryProvider = creationRepositoryProvider;
    this.claimRepositoryProvider = claimRepositoryProvider;
  }

  @Override
  public final Object get() {
    // Argument order must match the ShareViewModel constructor's parameter order. Every call makes
    // a new view model, while whether the repositories are shared depends on what each provider
    // returns.
    return new ShareViewModel(contextProvider.get(), feedRepositoryProvider.get(), appPreferenceProvider.get(), userRepositoryProvider.get(), currentUserProvider.get(), creationRepositoryProvider.get(), claimRepositoryProvider.get());
  }

  /**
   * Forwards the providers in the same order without checking them, so a null provider fails only
   * later, when get() calls it.
   */
  public static ShareViewModelFactory create(Provider<Context> contextProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<UserRepo> userRepositoryProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<CreationRepository> creationRepositoryProvider,
      Provider<ClaimRepo> claimRepositoryProvider) {
    return new ShareViewModelFactory(contextProvider, feedRepositoryProvider, appPreferenceProvider, userRepositoryProvider, currentUserProvider, creationRepositoryProvider, claimRepositoryProvider);
  }
}
