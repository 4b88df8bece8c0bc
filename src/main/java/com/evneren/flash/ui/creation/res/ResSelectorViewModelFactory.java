/*
 * Implements the raw Factory type, so get() is declared to return Object and callers cast it to
 * ResSelectorViewModel. The constructor only stores the six providers, and each get() resolves
 * them.
 */
package com.evneren.flash.ui.creation.res;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.CreationTemplateRepository;
import com.evneren.flash.data.repository.FeedRepository;

/**
 * Dagger factory for ResSelectorViewModel: each get() builds a new view model from the providers'
 * current values, in the constructor's order.
 */
public final class ResSelectorViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<CreationRepository> creationRepoProvider;
  /**
   * Field names do not follow the types: resRepoProvider yields CreationTemplateRepository,
   * fileConfigProvider yields AppDirectories and currentUserProvider yields UserProfileRepository.
   */
  private final javax.inject.Provider<CreationTemplateRepository> resRepoProvider;
  private final javax.inject.Provider<FeedRepository> feedRepoProvider;
  private final javax.inject.Provider<AppDirectories> fileConfigProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;

  /**
   * Parameters arrive in the same order the view model constructor takes them, so an added
   * dependency goes in the matching position in both.
   */
  public ResSelectorViewModelFactory(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CreationRepository> creationRepoProvider,
      javax.inject.Provider<CreationTemplateRepository> resRepoProvider,
      javax.inject.Provider<FeedRepository> feedRepoProvider,
      javax.inject.Provider<AppDirectories> fileConfigProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider) {
    this.contextProvider = contextProvider;
    this.creationRepoProvider = creationRepoProvider;
    this.resRepoProvider = resRepoProvider;
    this.feedRepoProvider = feedRepoProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public final Object get() {
    // Order is Context, CreationRepository, CreationTemplateRepository, FeedRepository,
    // AppDirectories, UserProfileRepository.
    return new ResSelectorViewModel(contextProvider.get(), creationRepoProvider.get(), resRepoProvider.get(),
        feedRepoProvider.get(), fileConfigProvider.get(), currentUserProvider.get());
  }
}
