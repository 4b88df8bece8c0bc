/*
 * Builds ReadRecViewModel instances for Dagger's dependency graph. The constructor records eleven
 * providers, and each get() call pulls one value from every provider and passes them in order into
 * a new view model. Nothing is cached here, so two get() calls give two distinct view models.
 * Whether those view models share their dependencies is decided by the providers themselves.
 */
package com.evneren.flash.ui.read.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.AbTestRepository;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.ImageShareRepository;
import com.evneren.flash.data.repository.RecommendRepo;
import com.evneren.flash.data.repository.TaskRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a ReadRecViewModel from eleven providers.
 */
public final class ReadRecViewModelFactory implements Factory {
  /**
   * Supplies the RecommendRepo, the first argument of the view model's constructor.
   */
  private final Provider<RecommendRepo> recRepositoryProvider;

  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  private final Provider<UserRepo> userRepositoryProvider;

  /**
   * Supplies the SharedPreferences passed as the fourth argument.
   */
  private final Provider<SharedPreferences> sharedPreferenceProvider;

  /**
   * Supplies the ImageShareRepository passed as the fifth argument.
   */
  private final Provider<ImageShareRepository> imageDownloadRepositoryProvider;

  private final Provider<CreationRepository> creationRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  /**
   * Supplies the Context passed as the eighth argument.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AppDirectories value passed as the ninth argument.
   */
  private final Provider<AppDirectories> fileConfigProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  /**
   * Supplies the AbTestRepository, the last constructor argument.
   */
  private final Provider<AbTestRepository> abTestRepoProvider;

  /**
   * Only stores the providers. Nothing is resolved until get() is called.
   */
  public ReadRecViewModelFactory(Provider<RecommendRepo> recRepositoryProvider,
      Provider<UserSpaceRepository> userSpaceRepositoryProvider, Provider<UserRepo> userRepositoryProvider,
      Provider<SharedPreferences> sharedPreferenceProvider, Provider<ImageShareRepository> imageDownloadRepositoryProvider,
      Provider<CreationRepository> creationRepositoryProvider, Provider<TaskRepository> taskRepositoryProvider,
      Provider<Context> contextProvider, Provider<AppDirectories> fileConfigProvider,
      Provider<FeedRepository> feedRepositoryProvider, Provider<AbTestRepository> abTestRepoProvider) {
    // The providers are stored without null checks, so a null provider only shows up as a
    // NullPointerException once get() runs.
    this.recRepositoryProvider = recRepositoryProvider;
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sharedPreferenceProvider = sharedPreferenceProvider;
    this.imageDownloadRepositoryProvider = imageDownloadRepositoryProvider;
    this.creationRepositoryProvider = creationRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.contextProvider = contextProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.abTestRepoProvider = abTestRepoProvider;
  }

  /**
   * Each call constructs a fresh view model. If any provider's get() throws, the exception
   * propagates and no view model is built.
   */
  @Override
  public final Object get() {
    // All eleven providers are queried on every call, in this argument order, which must follow
    // the ReadRecViewModel constructor. The result is typed Object, so callers cast it.
    return new ReadRecViewModel(recRepositoryProvider.get(), userSpaceRepositoryProvider.get(), userRepositoryProvider.get(), sharedPreferenceProvider.get(), imageDownloadRepositoryProvider.get(), creationRepositoryProvider.get(), taskRepositoryProvider.get(), contextProvider.get(), fileConfigProvider.get(), feedRepositoryProvider.get(), abTestRepoProvider.get());
  }
}
