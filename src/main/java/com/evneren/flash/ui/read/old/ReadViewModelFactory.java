package com.evneren.flash.ui.read.old;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a ReadViewModel from five providers. Each get() queries all of them again, so their
 * scoping decides which instances are shared.
 */
public final class ReadViewModelFactory implements Factory {
  private final Provider<FeedRepository> repository;

  private final Provider<UserRepo> userRepository;

  private final Provider<UserProfileRepository> apiClient;

  private final Provider<Context> context;

  private final Provider<UserRelationRepo> localStore;

  public ReadViewModelFactory(Provider<FeedRepository> repository,
      Provider<UserRepo> userRepository, Provider<UserProfileRepository> apiClient,
      Provider<Context> context, Provider<UserRelationRepo> localStore) {
    this.repository = repository;
    this.userRepository = userRepository;
    this.apiClient = apiClient;
    this.context = context;
    this.localStore = localStore;
  }

  @Override
  public final Object get() {
    // The argument order must match the ReadViewModel constructor's parameter order.
    return new ReadViewModel(repository.get(), userRepository.get(), apiClient.get(), context.get(), localStore.get());
  }
}
