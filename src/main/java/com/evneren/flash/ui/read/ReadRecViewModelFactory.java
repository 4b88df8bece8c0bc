/*
 * Builds a ReadRecViewModel from ten injected providers, one for each constructor argument. The
 * constructor only stores the providers, and nothing is resolved until get() runs. Each call to
 * get() asks every provider again and returns a new view model typed as Object, because the class
 * implements the raw dagger.internal.Factory.
 */
package com.evneren.flash.ui.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.AbTestRepository;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.ImageShareRepository;
import com.evneren.flash.data.repository.RecommendRepo;
import com.evneren.flash.data.repository.TaskRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

public final class ReadRecViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<RecommendRepo> recRepositoryProvider;
  private final javax.inject.Provider<UserSpaceRepository> userSpaceRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;
  private final javax.inject.Provider<ImageShareRepository> imageDownloadRepositoryProvider;
  private final javax.inject.Provider<CreationRepository> creationRepositoryProvider;
  private final javax.inject.Provider<TaskRepository> taskRepositoryProvider;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<AppDirectories> fileConfigProvider;
  private final javax.inject.Provider<AbTestRepository> abTestRepoProvider;

  /**
   * The constructor stores the providers as given and does no null check. A null provider
   * therefore fails only later, with a NullPointerException, when get() calls it.
   */
  public ReadRecViewModelFactory(
      javax.inject.Provider<RecommendRepo> recRepositoryProvider,
      javax.inject.Provider<UserSpaceRepository> userSpaceRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<SharedPreferences> sharedPreferencesProvider,
      javax.inject.Provider<ImageShareRepository> imageDownloadRepositoryProvider,
      javax.inject.Provider<CreationRepository> creationRepositoryProvider,
      javax.inject.Provider<TaskRepository> taskRepositoryProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppDirectories> fileConfigProvider,
      javax.inject.Provider<AbTestRepository> abTestRepoProvider) {
    this.recRepositoryProvider = recRepositoryProvider;
    this.userSpaceRepoProvider = userSpaceRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.imageDownloadRepositoryProvider = imageDownloadRepositoryProvider;
    this.creationRepositoryProvider = creationRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.contextProvider = contextProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.abTestRepoProvider = abTestRepoProvider;
  }

  /**
   * Nothing is kept between calls, so two calls return two separate view models. Whether they
   * share repositories depends on how each provider scopes the object it returns.
   */
  @Override
  public final Object get() {
    // The order must follow the ReadRecViewModel constructor. Several names differ from the types
    // they carry; for example, imageDownloadRepositoryProvider supplies ImageShareRepository, so
    // match by type.
    // Arguments resolve left to right, and one that throws stops the rest.
    return new ReadRecViewModel(
        recRepositoryProvider.get(),
        userSpaceRepoProvider.get(),
        userRepoProvider.get(),
        sharedPreferencesProvider.get(),
        imageDownloadRepositoryProvider.get(),
        creationRepositoryProvider.get(),
        taskRepositoryProvider.get(),
        contextProvider.get(),
        fileConfigProvider.get(),
        abTestRepoProvider.get());
  }

}
