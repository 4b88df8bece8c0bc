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

/**
 * Builds a new ReadRecViewModel from ten providers on each get(). The result is returned as Object
 * through the raw Factory type, so callers must cast.
 */
public final class ReadRecViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<RecommendRepo> catalogRepoProvider;
  private final javax.inject.Provider<UserSpaceRepository> tagRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;
  private final javax.inject.Provider<ImageShareRepository> settingsRepoProvider;
  private final javax.inject.Provider<CreationRepository> configRepoProvider;
  private final javax.inject.Provider<TaskRepository> shelfRepoProvider;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<AppDirectories> fileConfigProvider;
  private final javax.inject.Provider<AbTestRepository> databaseHelperProvider;

  /**
   * The constructor is public and there is no create(). Callers pass all ten providers in exactly
   * this order.
   */
  public ReadRecViewModelFactory(
      javax.inject.Provider<RecommendRepo> catalogRepoProvider,
      javax.inject.Provider<UserSpaceRepository> tagRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<SharedPreferences> sharedPreferencesProvider,
      javax.inject.Provider<ImageShareRepository> settingsRepoProvider,
      javax.inject.Provider<CreationRepository> configRepoProvider,
      javax.inject.Provider<TaskRepository> shelfRepoProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppDirectories> fileConfigProvider,
      javax.inject.Provider<AbTestRepository> databaseHelperProvider) {
    this.catalogRepoProvider = catalogRepoProvider;
    this.tagRepoProvider = tagRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.configRepoProvider = configRepoProvider;
    this.shelfRepoProvider = shelfRepoProvider;
    this.contextProvider = contextProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public final Object get() {
    // The order must follow the ReadRecViewModel constructor. Several names differ from the types
    // they carry; for example, databaseHelperProvider supplies AbTestRepository, so match by type.
    // Arguments resolve left to right, and one that throws stops the rest.
    return new ReadRecViewModel(
        catalogRepoProvider.get(),
        tagRepoProvider.get(),
        userRepoProvider.get(),
        sharedPreferencesProvider.get(),
        settingsRepoProvider.get(),
        configRepoProvider.get(),
        shelfRepoProvider.get(),
        contextProvider.get(),
        fileConfigProvider.get(),
        databaseHelperProvider.get());
  }

}
