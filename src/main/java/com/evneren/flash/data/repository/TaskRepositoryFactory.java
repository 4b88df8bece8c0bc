/*
 * Supplies a TaskRepository from the activity API, the token store and a Context. These are read
 * from their providers on every get().
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.data.api.ActivityApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TaskRepositoryFactory implements Factory<TaskRepository> {
  private final Provider<ActivityApi> activityApiProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  private final Provider<Context> contextProvider;

  public TaskRepositoryFactory(Provider<ActivityApi> activityApiProvider,
      Provider<TokenStore> tokenStorageProvider, Provider<Context> contextProvider) {
    this.activityApiProvider = activityApiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TaskRepository get() {
    // TaskRepository exposes the ActivityApi and TokenStore as public properties that its loaders
    // and fetchCopperNum use. The values passed here are the ones later network calls go through.
    return new TaskRepository(activityApiProvider.get(), tokenStorageProvider.get(), contextProvider.get());
  }
}
