/*
 * Builds LiveCreateViewModel objects for the dependency graph from seven providers. The
 * constructor, or create, stores the providers. Then get passes them to provideInstance, which
 * resolves each one and calls the view model constructor, so every get returns a new view model.
 * By contrast, newLiveCreateViewModel takes values that are already resolved and skips the
 * providers entirely.
 */
package com.evneren.flash.ui.live.host.create;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.LiveRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.upload.UploaderProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveCreateViewModel_Factory implements Factory<LiveCreateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<LiveRepository> liveRepoProvider;

  /**
   * Holds UploaderProvider values despite its name, and its result fills the third constructor
   * argument.
   */
  private final Provider<UploaderProvider> uploadManagerProvider;

  /**
   * Supplies a UserProfileRepository, which is passed as the fourth constructor argument.
   */
  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * Supplies AppDirectories, the last constructor argument.
   */
  private final Provider<AppDirectories> fileConfigProvider;

  public LiveCreateViewModel_Factory(Provider<Context> contextProvider,
      Provider<LiveRepository> liveRepoProvider, Provider<UploaderProvider> uploadManagerProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<UserRepo> userRepoProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<AppDirectories> fileConfigProvider) {
    this.contextProvider = contextProvider;
    this.liveRepoProvider = liveRepoProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.currentUserProvider = currentUserProvider;
    this.userRepoProvider = userRepoProvider;
    this.preferencesProvider = preferencesProvider;
    this.fileConfigProvider = fileConfigProvider;
  }

  @Override
  public final LiveCreateViewModel get() {
    // Nothing is cached in this class, so each call builds a fresh view model from fresh provider
    // results.
    return provideInstance(contextProvider, liveRepoProvider, uploadManagerProvider, currentUserProvider, userRepoProvider, preferencesProvider, fileConfigProvider);
  }

  public static LiveCreateViewModel provideInstance(Provider<Context> contextProvider,
      Provider<LiveRepository> liveRepoProvider, Provider<UploaderProvider> uploadManagerProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<UserRepo> userRepoProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<AppDirectories> fileConfigProvider) {
    // Java evaluates arguments left to right, so the providers are asked in constructor order,
    // context first and AppDirectories last. If one of them throws, the later providers are not
    // asked and no view model is built.
    return new LiveCreateViewModel(contextProvider.get(), liveRepoProvider.get(), uploadManagerProvider.get(), currentUserProvider.get(), userRepoProvider.get(), preferencesProvider.get(), fileConfigProvider.get());
  }

  public static LiveCreateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<LiveRepository> liveRepoProvider, Provider<UploaderProvider> uploadManagerProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<UserRepo> userRepoProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<AppDirectories> fileConfigProvider) {
    return new LiveCreateViewModel_Factory(contextProvider, liveRepoProvider, uploadManagerProvider, currentUserProvider, userRepoProvider, preferencesProvider, fileConfigProvider);
  }

  /**
   * Uses the given objects as they are, with no provider lookup, and any null argument goes
   * straight to the constructor.
   */
  public static LiveCreateViewModel newLiveCreateViewModel(Context context,
      LiveRepository liveRepo, UploaderProvider uploadManager, UserProfileRepository currentUser,
      UserRepo userRepo, SharedPreferences preferences, AppDirectories fileConfig) {
    return new LiveCreateViewModel(context, liveRepo, uploadManager, currentUser, userRepo, preferences, fileConfig);
  }
}
