/*
 * Holds four providers and turns them into a FeedViewModel on each get(). That view model's init
 * block subscribes to categories, profile changes and unread data, and calls refreshFeed(), so
 * every get() also starts those subscriptions and a category refresh.
 */
package com.evneren.flash.ui.home;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.FeedCateRepository;
import com.evneren.flash.data.repository.UnreadRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a FeedViewModel, not a home view model, with a new instance per get().
 */
public final class FeedViewModelFactory implements Factory<FeedViewModel> {
  private final Provider<FeedCateRepository> feedCateRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  /**
   * The view model uses this only for its isLoggedIn() check. It is kept apart from the profile
   * repository above.
   */
  private final Provider<UserRepo> userRepoProvider;

  /**
   * This is the source of the floating window data, read through observeUnread().
   */
  private final Provider<UnreadRepository> unreadRepoProvider;

  public FeedViewModelFactory(Provider<FeedCateRepository> feedCateRepoProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<UserRepo> userRepoProvider,
      Provider<UnreadRepository> unreadRepoProvider) {
    this.feedCateRepoProvider = feedCateRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
    this.unreadRepoProvider = unreadRepoProvider;
  }

  @Override
  public FeedViewModel get() {
    // Order is FeedCateRepository, UserProfileRepository, UserRepo, UnreadRepository, matching the
    // FeedViewModel constructor.
    return new FeedViewModel(feedCateRepoProvider.get(), currentUserProvider.get(), userRepoProvider.get(), unreadRepoProvider.get());
  }
}
