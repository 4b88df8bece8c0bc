package com.evneren.flash.ui.read.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRelationRepo;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.VoteRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the nine-argument ReadViewModel. The first five providers match the old reader's ReadViewModelFactory
 * in type and order, and the last four are extra.
 */
public final class ReadV3ViewModelFactory implements Factory {
  private final Provider<FeedRepository> repository;

  private final Provider<UserRepo> userRepository;

  private final Provider<UserProfileRepository> apiClient;

  private final Provider<Context> context;

  private final Provider<UserRelationRepo> localStore;

  private final Provider<AppPreferencesImpl> appConfig;

  private final Provider<ClaimRepo> sessionStore;

  private final Provider<SharedPreferences> preferences;

  private final Provider<VoteRepository> downloadManager;

  public ReadV3ViewModelFactory(Provider<FeedRepository> repository,
      Provider<UserRepo> userRepository, Provider<UserProfileRepository> apiClient,
      Provider<Context> context, Provider<UserRelationRepo> localStore,
      Provider<AppPreferencesImpl> appConfig, Provider<ClaimRepo> sessionStore,
      Provider<SharedPreferences> preferences, Provider<VoteRepository> downloadManager) {
    this.repository = repository;
    this.userRepository = userRepository;
    this.apiClient = apiClient;
    this.context = context;
    this.localStore = localStore;
    this.appConfig = appConfig;
    this.sessionStore = sessionStore;
    this.preferences = preferences;
    this.downloadManager = downloadManager;
  }

  @Override
  public final Object get() {
    // The arguments follow the ReadViewModel constructor order. Each provider is asked again on
    // every call, so scoping decides which instances are shared.
    return new ReadViewModel(repository.get(), userRepository.get(), apiClient.get(), context.get(), localStore.get(), appConfig.get(), sessionStore.get(), preferences.get(), downloadManager.get());
  }
}
