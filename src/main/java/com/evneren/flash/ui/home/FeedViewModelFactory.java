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
  private final Provider<FeedCateRepository> userProvider;

  private final Provider<UserProfileRepository> dataSdkProvider;

  private final Provider<UserRepo> feedRepositoryProvider;

  private final Provider<UnreadRepository> bannerRepositoryProvider;

  public FeedViewModelFactory(Provider<FeedCateRepository> userProvider,
      Provider<UserProfileRepository> dataSdkProvider,
      Provider<UserRepo> feedRepositoryProvider,
      Provider<UnreadRepository> bannerRepositoryProvider) {
    this.userProvider = userProvider;
    this.dataSdkProvider = dataSdkProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.bannerRepositoryProvider = bannerRepositoryProvider;
  }

  @Override
  public FeedViewModel get() {
    // Order is FeedCateRepository, UserProfileRepository, UserRepo, UnreadRepository, matching the
    // FeedViewModel constructor.
    return new FeedViewModel(userProvider.get(), dataSdkProvider.get(), feedRepositoryProvider.get(), bannerRepositoryProvider.get());
  }
}
