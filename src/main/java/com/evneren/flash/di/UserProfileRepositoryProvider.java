/*
 * Builds the user profile repository for injection. Each get call obtains a ProfileStorage and a
 * Gson from their providers and wraps them in a new UserProfileRepositoryImpl, exposed as the
 * UserProfileRepository interface.
 */
package com.evneren.flash.di;

import com.cyvario.data_sdk.api.ProfileStorage;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.cyvario.data_sdk.api.UserProfileRepositoryImpl;
import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserProfileRepositoryProvider implements Factory {
  private final AppModule module;
  private final Provider<ProfileStorage> storageProvider;
  private final Provider<Gson> gsonProvider;

  public UserProfileRepositoryProvider(AppModule module, Provider<ProfileStorage> storageProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public final Object get() {
    // Storage is fetched before Gson, and both are fetched on every call, so each repository
    // receives whatever instances those providers hand out.
    ProfileStorage storage = storageProvider.get();
    Gson gson = gsonProvider.get();
    return Preconditions.checkNotNull((UserProfileRepository) new UserProfileRepositoryImpl(storage, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
