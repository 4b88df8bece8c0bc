package com.evneren.flash.ui.share;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.ClaimRepo;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new ShareViewModel on every get(). Nothing is cached here, so whether instances are
 * shared depends only on the providers passed in.
 */
public final class ShareViewModelFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<FeedRepository> userRepositoryProvider;

  private final Provider<AppPreferencesImpl> shareConfigProvider;

  private final Provider<UserRepo> localDataSourceProvider;

  private final Provider<UserProfileRepository> dataSdkClientProvider;

  private final Provider<CreationRepository> mediaRepositoryProvider;

  private final Provider<ClaimRepo> shareRepositoryProvider;

  /**
   * Private, so instances come only from create(), which takes the same seven providers in the
   * same order.
   */
  private ShareViewModelFactory(Provider<Context> contextProvider,
      Provider<FeedRepository> userRepositoryProvider,
      Provider<AppPreferencesImpl> shareConfigProvider,
      Provider<UserRepo> localDataSourceProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<CreationRepository> mediaRepositoryProvider,
      Provider<ClaimRepo> shareRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.shareConfigProvider = shareConfigProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.dataSdkClientProvider = dataSdkClientProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
  }

  /**
   * Each provider is queried once per call, left to right, and its value fills the matching
   * constructor slot. Reordering the arguments changes which dependency lands where. The return
   * type is Object, so callers must cast.
   */
  @Override
  public final Object get() {
    return new ShareViewModel(contextProvider.get(), userRepositoryProvider.get(), shareConfigProvider.get(), localDataSourceProvider.get(), dataSdkClientProvider.get(), mediaRepositoryProvider.get(), shareRepositoryProvider.get());
  }

  public static ShareViewModelFactory create(Provider<Context> contextProvider,
      Provider<FeedRepository> userRepositoryProvider,
      Provider<AppPreferencesImpl> shareConfigProvider,
      Provider<UserRepo> localDataSourceProvider,
      Provider<UserProfileRepository> dataSdkClientProvider,
      Provider<CreationRepository> mediaRepositoryProvider,
      Provider<ClaimRepo> shareRepositoryProvider) {
    return new ShareViewModelFactory(contextProvider, userRepositoryProvider, shareConfigProvider, localDataSourceProvider, dataSdkClientProvider, mediaRepositoryProvider, shareRepositoryProvider);
  }
}
