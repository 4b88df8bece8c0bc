/*
 * Dagger factory for the lemon feed view model. It keeps one repository provider and calls it only
 * inside get().
 */
package com.evneren.flash.ui.userspace;

import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LemonFeedViewModelFactory implements Factory {
  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  /**
   * The constructor is private, so an instance comes only from create(), which just wraps the
   * given provider.
   */
  private LemonFeedViewModelFactory(Provider<UserSpaceRepository> userSpaceRepositoryProvider) {
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
  }

  @Override
  public final Object get() {
    // Each call builds a new view model.
    return new LemonFeedViewModel(userSpaceRepositoryProvider.get());
  }

  public static LemonFeedViewModelFactory create(
      Provider<UserSpaceRepository> userSpaceRepositoryProvider) {
    return new LemonFeedViewModelFactory(userSpaceRepositoryProvider);
  }
}
