package com.evneren.flash.ui.read;

import com.evneren.flash.data.repository.RecommendRepo;

/**
 * Builds a new FeedViewModel on each get(), typed as Object. recommendRepoProvider supplies its
 * RecommendRepo.
 */
public final class FeedViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<RecommendRepo> recommendRepoProvider;

  public FeedViewModelFactory(javax.inject.Provider<RecommendRepo> recommendRepoProvider) {
    this.recommendRepoProvider = recommendRepoProvider;
  }

  @Override
  public final Object get() {
    return new FeedViewModel(
        recommendRepoProvider.get());
  }

}
