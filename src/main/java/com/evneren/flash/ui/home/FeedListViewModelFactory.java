/*
 * Wires the eight sources that the feed list view model needs. The public constructor keeps one
 * final provider per dependency, and get() resolves them left to right in constructor order.
 * Unlike FeedbackViewModelFactory, it has no static create() method, so callers construct it
 * directly.
 */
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
  /**
   * Each provider is final and assigned once in the constructor; get() only reads these fields.
   */
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<FeedCateRepository> feedCateRepoProvider;

  private final Provider<AbTestRepository> abTestRepoProvider;

  private final Provider<AdRepository> adsRepoProvider;

  /**
   * The Context sits sixth, between the ad and banner repositories, in both this constructor and
   * the view model's.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BannerRepository> bannerRepoProvider;

  private final Provider<CreationRepository> creationRepoProvider;

  /**
   * The parameters come in the same order as the view model's arguments, so a new dependency must
   * be added at the same index in both places.
   */
  public FeedListViewModelFactory(Provider<FeedRepository> feedRepoProvider,
      Provider<UserRepo> userRepoProvider,
      Provider<FeedCateRepository> feedCateRepoProvider,
      Provider<AbTestRepository> abTestRepoProvider,
      Provider<AdRepository> adsRepoProvider, Provider<Context> contextProvider,
      Provider<BannerRepository> bannerRepoProvider,
      Provider<CreationRepository> creationRepoProvider) {
    this.feedRepoProvider = feedRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.feedCateRepoProvider = feedCateRepoProvider;
    this.abTestRepoProvider = abTestRepoProvider;
    this.adsRepoProvider = adsRepoProvider;
    this.contextProvider = contextProvider;
    this.bannerRepoProvider = bannerRepoProvider;
    this.creationRepoProvider = creationRepoProvider;
  }

  /**
   * Nothing is cached, so each call makes eight provider lookups. If one lookup throws, the
   * providers after it are never called and no view model is built.
   */
  @Override
  public FeedListViewModel get() {
    // Order is FeedRepository, UserRepo, FeedCateRepository, AbTestRepository, AdRepository,
    // Context, BannerRepository, CreationRepository, matching the FeedListViewModel constructor.
    return new FeedListViewModel(feedRepoProvider.get(), userRepoProvider.get(), feedCateRepoProvider.get(), abTestRepoProvider.get(), adsRepoProvider.get(), contextProvider.get(), bannerRepoProvider.get(), creationRepoProvider.get());
  }
}
