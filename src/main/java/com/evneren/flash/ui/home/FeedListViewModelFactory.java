package com.evneren.flash.ui.home;

import android.content.Context;

import com.evneren.flash.data.repository.AbTestRepository;
import com.evneren.flash.data.repository.AdRepository;
import com.evneren.flash.data.repository.BannerRepository;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.FeedCateRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a FeedListViewModel from eight providers. Each get() returns a new instance.
 */
public final class FeedListViewModelFactory implements Factory<FeedListViewModel> {
  private final Provider<FeedRepository> userProvider;

  private final Provider<UserRepo> feedRepositoryProvider;

  private final Provider<FeedCateRepository> userDataProvider;

  private final Provider<AbTestRepository> localStoreProvider;

  private final Provider<AdRepository> remoteStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<BannerRepository> cacheProvider;

  private final Provider<CreationRepository> settingsProvider;

  public FeedListViewModelFactory(Provider<FeedRepository> userProvider,
      Provider<UserRepo> feedRepositoryProvider,
      Provider<FeedCateRepository> userDataProvider,
      Provider<AbTestRepository> localStoreProvider,
      Provider<AdRepository> remoteStoreProvider, Provider<Context> contextProvider,
      Provider<BannerRepository> cacheProvider,
      Provider<CreationRepository> settingsProvider) {
    this.userProvider = userProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.userDataProvider = userDataProvider;
    this.localStoreProvider = localStoreProvider;
    this.remoteStoreProvider = remoteStoreProvider;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public FeedListViewModel get() {
    // Order is FeedRepository, UserRepo, FeedCateRepository, AbTestRepository, AdRepository,
    // Context, BannerRepository, CreationRepository. The field names do not reflect these types,
    // so reorder only by type.
    return new FeedListViewModel(userProvider.get(), feedRepositoryProvider.get(), userDataProvider.get(), localStoreProvider.get(), remoteStoreProvider.get(), contextProvider.get(), cacheProvider.get(), settingsProvider.get());
  }
}
