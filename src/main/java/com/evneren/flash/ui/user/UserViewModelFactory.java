package com.evneren.flash.ui.user;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserSpaceViewModel from four providers. UserSpaceViewModelFactory builds the same class
 * from nine, so the two factories rely on different constructors.
 */
public final class UserViewModelFactory implements Factory {
  private final Provider<UserRepo> localDataSourceProvider;

  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  private final Provider<UserRelationRepo> walletRepositoryProvider;

  private final Provider<UserProfileRepository> dataSdkClientProvider;

  public UserViewModelFactory(Provider<UserRepo> localDataSourceProvider, Provider<UserSpaceRepository> userSpaceRepositoryProvider, Provider<UserRelationRepo> walletRepositoryProvider, Provider<UserProfileRepository> dataSdkClientProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.dataSdkClientProvider = dataSdkClientProvider;
  }

  /**
   * Makes a new view model per call. The providers are resolved left to right each time, in
   * constructor slot order.
   */
  @Override
  public final Object get() {
    return new UserSpaceViewModel(localDataSourceProvider.get(), userSpaceRepositoryProvider.get(), walletRepositoryProvider.get(), dataSdkClientProvider.get());
  }
}
