/*
 * Implements the raw Factory type, so get() is declared to return Object and callers cast it to
 * PublishViewModel.
 */
package com.evneren.flash.ui.creation.publish;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * Dagger factory for PublishViewModel: each get() builds a new view model from the providers'
 * current values, in the constructor's order.
 */
public final class PublishViewModelFactory implements dagger.internal.Factory {
  /**
   * Providers are stored, not their values, so nothing is created until get() runs.
   */
  private final javax.inject.Provider<CreationRepository> creationRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<Context> contextProvider;

  public PublishViewModelFactory(
      javax.inject.Provider<CreationRepository> creationRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.creationRepoProvider = creationRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    // Argument order is CreationRepository, UserRepo, Context, unlike the Context-first order of
    // the other creation factories.
    return new PublishViewModel(creationRepoProvider.get(), userRepoProvider.get(), contextProvider.get());
  }
}
