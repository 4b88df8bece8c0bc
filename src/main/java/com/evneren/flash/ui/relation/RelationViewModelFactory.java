package com.evneren.flash.ui.relation;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a RelationViewModel. FollowListViewModelFactory feeds the same three providers, in the same
 * order, to FollowListViewModel.
 */
public final class RelationViewModelFactory implements Factory {
  private final Provider<UserRelationRepo> localStore;

  private final Provider<UserRepo> userRepository;

  private final Provider<UserProfileRepository> apiClient;

  public RelationViewModelFactory(Provider<UserRelationRepo> localStore,
      Provider<UserRepo> userRepository, Provider<UserProfileRepository> apiClient) {
    this.localStore = localStore;
    this.userRepository = userRepository;
    this.apiClient = apiClient;
  }

  @Override
  public final Object get() {
    // All three providers are queried on every call, in constructor order.
    return new RelationViewModel(localStore.get(), userRepository.get(), apiClient.get());
  }
}
