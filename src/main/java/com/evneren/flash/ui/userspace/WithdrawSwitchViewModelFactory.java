/*
 * Dagger factory for the withdraw-switch view model that WalletViewModel extends. It keeps three
 * providers and calls them only inside get(). Each request therefore builds a view model from
 * whatever the providers hand out at that moment.
 */
package com.evneren.flash.ui.userspace;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UnreadRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds WithdrawSwitchViewModel from UserRepo, UserProfileRepository and UnreadRepository, making
 * a fresh instance on every get(). The arguments are passed in that order, which must match the
 * constructor.
 */
public final class WithdrawSwitchViewModelFactory implements Factory {
  private final Provider<UserRepo> userRepoProvider;

  private final Provider<UserProfileRepository> currentUserProvider;

  /**
   * Supplies the UnreadRepository. WalletViewModel passes its own unReadModuleRepo to the same
   * constructor in this third position.
   */
  private final Provider<UnreadRepository> unReadModuleRepoProvider;

  /**
   * The constructor is private, so callers go through create(), which only stores the three
   * providers.
   */
  private WithdrawSwitchViewModelFactory(Provider<UserRepo> userRepoProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<UnreadRepository> unReadModuleRepoProvider) {
    this.userRepoProvider = userRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.unReadModuleRepoProvider = unReadModuleRepoProvider;
  }

  @Override
  public final Object get() {
    return new WithdrawSwitchViewModel(userRepoProvider.get(), currentUserProvider.get(), unReadModuleRepoProvider.get());
  }

  public static WithdrawSwitchViewModelFactory create(Provider<UserRepo> userRepoProvider,
      Provider<UserProfileRepository> currentUserProvider,
      Provider<UnreadRepository> unReadModuleRepoProvider) {
    return new WithdrawSwitchViewModelFactory(userRepoProvider, currentUserProvider, unReadModuleRepoProvider);
  }
}
