package com.evneren.flash.ui.userspace;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.AbTestRepository;
import com.evneren.flash.data.repository.BannerRepository;
import com.evneren.flash.data.repository.ChargeRepository;
import com.evneren.flash.data.repository.UnreadRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the nine-argument UserSpaceViewModel and makes a new instance on every get().
 * UserViewModelFactory builds the same class from four arguments, so a change to either
 * constructor affects only its own factory.
 */
public final class UserSpaceViewModelFactory implements Factory {
  private final Provider<UserRepo> localDataSourceProvider;

  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  private final Provider<UserProfileRepository> dataSdkClientProvider;

  private final Provider<UserRelationRepo> walletRepositoryProvider;

  private final Provider<ChargeRepository> followRepositoryProvider;

  private final Provider<BannerRepository> giftRepositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UnreadRepository> liveRepositoryProvider;

  private final Provider<AbTestRepository> coinRepositoryProvider;

  /**
   * Private, so the factory is obtained only through create(), whose parameter list mirrors this
   * one.
   */
  private UserSpaceViewModelFactory(Provider<UserRepo> localDataSourceProvider,
      Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<UserRelationRepo> walletRepositoryProvider,
      Provider<ChargeRepository> followRepositoryProvider,
      Provider<BannerRepository> giftRepositoryProvider, Provider<Context> contextProvider,
      Provider<UnreadRepository> liveRepositoryProvider,
      Provider<AbTestRepository> coinRepositoryProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.dataSdkClientProvider = dataSdkClientProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.followRepositoryProvider = followRepositoryProvider;
    this.giftRepositoryProvider = giftRepositoryProvider;
    this.contextProvider = contextProvider;
    this.liveRepositoryProvider = liveRepositoryProvider;
    this.coinRepositoryProvider = coinRepositoryProvider;
  }

  /**
   * The nine get() calls run left to right on each call and fill the constructor slots in the
   * order listed. Context sits seventh, between BannerRepository and UnreadRepository, so keep
   * these positions in step with the constructor.
   */
  @Override
  public final Object get() {
    return new UserSpaceViewModel(localDataSourceProvider.get(), userSpaceRepositoryProvider.get(), dataSdkClientProvider.get(), walletRepositoryProvider.get(), followRepositoryProvider.get(), giftRepositoryProvider.get(), contextProvider.get(), liveRepositoryProvider.get(), coinRepositoryProvider.get());
  }

  /**
   * Static entry point. Pass the providers in the same order the private constructor expects.
   */
  public static UserSpaceViewModelFactory create(Provider<UserRepo> localDataSourceProvider,
      Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<UserRelationRepo> walletRepositoryProvider,
      Provider<ChargeRepository> followRepositoryProvider,
      Provider<BannerRepository> giftRepositoryProvider, Provider<Context> contextProvider,
      Provider<UnreadRepository> liveRepositoryProvider,
      Provider<AbTestRepository> coinRepositoryProvider) {
    return new UserSpaceViewModelFactory(localDataSourceProvider, userSpaceRepositoryProvider, dataSdkClientProvider, walletRepositoryProvider, followRepositoryProvider, giftRepositoryProvider, contextProvider, liveRepositoryProvider, coinRepositoryProvider);
  }
}
