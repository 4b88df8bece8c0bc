package com.evneren.flash.ui.read;

import com.evneren.flash.data.repository.RecommendRepo;

/**
 * Builds a new FeedViewModel on each get(), typed as Object. catalogRepoProvider supplies its
 * RecommendRepo.
 */
public final class FeedViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<RecommendRepo> catalogRepoProvider;

  public FeedViewModelFactory(javax.inject.Provider<RecommendRepo> catalogRepoProvider) {
    this.catalogRepoProvider = catalogRepoProvider;
  }

  @Override
  public final Object get() {
    return new FeedViewModel(
        catalogRepoProvider.get());
  }

}
