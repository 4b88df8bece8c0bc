/*
 * Turns four providers into FeedLemonViewModel instances: create() passes them to the private
 * constructor, which just keeps them, and get() asks each one for a value every time a view model
 * is built.
 */
package com.evneren.flash.ui.read;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.FeedbackApiHolder;
import com.evneren.flash.data.repository.UserRepo;

/**
 * get() builds a FeedLemonViewModel and returns it as Object through the raw Factory type.
 */
public final class FeedLemonViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<FeedbackApiHolder> lemonRepoProvider;
  private final javax.inject.Provider<FeedRepository> feedRepoProvider;
  /**
   * Provider of the SDK's UserProfileRepository, passed third to the view model.
   */
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  /**
   * The user repository comes last here, whereas CommentViewModelFactory passes it second; each
   * factory follows its own view model's constructor.
   */
  private final javax.inject.Provider<UserRepo> userRepoProvider;

  /**
   * Private; create() is the only entry point.
   */
  private FeedLemonViewModelFactory(
      javax.inject.Provider<FeedbackApiHolder> lemonRepoProvider,
      javax.inject.Provider<FeedRepository> feedRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UserRepo> userRepoProvider) {
    // Only stores the providers; none is called until get().
    this.lemonRepoProvider = lemonRepoProvider;
    this.feedRepoProvider = feedRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
  }

  /**
   * Static entry used in place of the private constructor; returns a new factory on each call,
   * with the providers in unchanged order.
   */
  public static FeedLemonViewModelFactory create(
      javax.inject.Provider<FeedbackApiHolder> lemonRepoProvider,
      javax.inject.Provider<FeedRepository> feedRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UserRepo> userRepoProvider) {
    return new FeedLemonViewModelFactory(
        lemonRepoProvider, feedRepoProvider, currentUserProvider, userRepoProvider);
  }

  @Override
  public final Object get() {
    // lemonRepoProvider supplies a FeedbackApiHolder and feedRepoProvider a FeedRepository. The
    // four arguments must keep the FeedLemonViewModel constructor order.
    return new FeedLemonViewModel(
        lemonRepoProvider.get(),
        feedRepoProvider.get(),
        currentUserProvider.get(),
        userRepoProvider.get());
  }

}
