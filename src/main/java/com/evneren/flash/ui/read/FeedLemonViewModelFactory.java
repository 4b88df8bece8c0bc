package com.evneren.flash.ui.read;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.FeedbackApiHolder;
import com.evneren.flash.data.repository.UserRepo;

/**
 * get() builds a FeedLemonViewModel and returns it as Object through the raw Factory type.
 */
public final class FeedLemonViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<FeedbackApiHolder> pageRepoProvider;
  private final javax.inject.Provider<FeedRepository> bookRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;

  /**
   * Private; create() is the only entry point.
   */
  private FeedLemonViewModelFactory(
      javax.inject.Provider<FeedbackApiHolder> pageRepoProvider,
      javax.inject.Provider<FeedRepository> bookRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UserRepo> userRepoProvider) {
    this.pageRepoProvider = pageRepoProvider;
    this.bookRepoProvider = bookRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
  }

  public static FeedLemonViewModelFactory create(
      javax.inject.Provider<FeedbackApiHolder> pageRepoProvider,
      javax.inject.Provider<FeedRepository> bookRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider,
      javax.inject.Provider<UserRepo> userRepoProvider) {
    return new FeedLemonViewModelFactory(
        pageRepoProvider, bookRepoProvider, currentUserProvider, userRepoProvider);
  }

  @Override
  public final Object get() {
    // pageRepoProvider supplies a FeedbackApiHolder and bookRepoProvider a FeedRepository. The
    // four arguments must keep the FeedLemonViewModel constructor order.
    return new FeedLemonViewModel(
        pageRepoProvider.get(),
        bookRepoProvider.get(),
        currentUserProvider.get(),
        userRepoProvider.get());
  }

}
