/*
 * Builds a UserSpaceViewModel from nine dependencies: several repositories, the current user
 * profile source and an Android Context. Each dependency is held as a Provider and resolved only
 * inside get(), which returns a new view model on each call. The constructor is private, so
 * instances come from the static create method.
 */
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
 * Implements the raw Factory type, so get() is typed as Object and callers cast the result to
 * UserSpaceViewModel.
 */
public final class UserSpaceViewModelFactory implements Factory {
  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<UserRelationRepo> relationshipRepoProvider;

  private final Provider<ChargeRepository> chargeRepoProvider;

  private final Provider<BannerRepository> bannerRepoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UnreadRepository> unreadRepoProvider;

  private final Provider<AbTestRepository> abTestRepoProvider;

  /**
   * Parameter order is the same here, in create and in get(), with contextProvider seventh,
   * between the banner and unread providers. Adding a dependency therefore means editing all three
   * lists together.
   */
  private UserSpaceViewModelFactory(Provider<UserRepo> userRepoProvider,
      Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<UserRelationRepo> relationshipRepoProvider,
      Provider<ChargeRepository> chargeRepoProvider,
      Provider<BannerRepository> bannerRepoProvider, Provider<Context> contextProvider,
      Provider<UnreadRepository> unreadRepoProvider,
      Provider<AbTestRepository> abTestRepoProvider) {
    this.userRepoProvider = userRepoProvider;
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.currentUserProvider = currentUserProvider;
    this.relationshipRepoProvider = relationshipRepoProvider;
    this.chargeRepoProvider = chargeRepoProvider;
    this.bannerRepoProvider = bannerRepoProvider;
    this.contextProvider = contextProvider;
    this.unreadRepoProvider = unreadRepoProvider;
    this.abTestRepoProvider = abTestRepoProvider;
  }

  @Override
  public final Object get() {
    // Providers are called left to right. If one throws, the exception propagates, no view model
    // is returned, and the values already obtained from earlier providers are simply dropped.
    return new UserSpaceViewModel(userRepoProvider.get(), userSpaceRepositoryProvider.get(), currentUserProvider.get(), relationshipRepoProvider.get(), chargeRepoProvider.get(), bannerRepoProvider.get(), contextProvider.get(), unreadRepoProvider.get(), abTestRepoProvider.get());
  }

  /**
   * Forwards the providers unchanged and unchecked, so a null provider fails only later, when
   * get() calls it.
   */
  public static UserSpaceViewModelFactory create(Provider<UserRepo> userRepoProvider,
      Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<UserRelationRepo> relationshipRepoProvider,
      Provider<ChargeRepository> chargeRepoProvider,
      Provider<BannerRepository> bannerRepoProvider, Provider<Context> contextProvider,
      Provider<UnreadRepository> unreadRepoProvider,
      Provider<AbTestRepository> abTestRepoProvider) {
    return new UserSpaceViewModelFactory(userRepoProvider, userSpaceRepositoryProvider, currentUserProvider, relationshipRepoProvider, chargeRepoProvider, bannerRepoProvider, contextProvider, unreadRepoProvider, abTestRepoProvider);
  }
}
