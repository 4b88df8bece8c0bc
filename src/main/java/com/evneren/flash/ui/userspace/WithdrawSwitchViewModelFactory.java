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
  private final Provider<UserRepo> localDataSourceProvider;

  private final Provider<UserProfileRepository> dataSdkClientProvider;

  private final Provider<UnreadRepository> liveRepositoryProvider;

  private WithdrawSwitchViewModelFactory(Provider<UserRepo> localDataSourceProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<UnreadRepository> liveRepositoryProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.dataSdkClientProvider = dataSdkClientProvider;
    this.liveRepositoryProvider = liveRepositoryProvider;
  }

  @Override
  public final Object get() {
    return new WithdrawSwitchViewModel(localDataSourceProvider.get(), dataSdkClientProvider.get(), liveRepositoryProvider.get());
  }

  /**
   * Sole entry point, because the constructor is private.
   */
  public static WithdrawSwitchViewModelFactory create(Provider<UserRepo> localDataSourceProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<UnreadRepository> liveRepositoryProvider) {
    return new WithdrawSwitchViewModelFactory(localDataSourceProvider, dataSdkClientProvider, liveRepositoryProvider);
  }
}
