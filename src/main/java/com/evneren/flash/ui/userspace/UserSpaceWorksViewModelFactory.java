/*
 * Dagger factory for the works-list view model, which UserWorksViewModel extends. The constructor
 * is private, so the static create() is the only way to get one. Both providers are stored and not
 * called until a view model is requested.
 */
package com.evneren.flash.ui.userspace;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds UserSpaceWorksViewModel from a UserSpaceRepository and a CreationRepository. Both
 * providers are queried on every get(), so each call gives a new view model.
 */
public final class UserSpaceWorksViewModelFactory implements Factory {
  private final Provider<UserSpaceRepository> userSpaceRepositoryProvider;

  /**
   * Supplies the second constructor argument, which UserWorksViewModel passes on as its nullable
   * feedSource.
   */
  private final Provider<CreationRepository> feedSourceProvider;

  private UserSpaceWorksViewModelFactory(Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<CreationRepository> feedSourceProvider) {
    this.userSpaceRepositoryProvider = userSpaceRepositoryProvider;
    this.feedSourceProvider = feedSourceProvider;
  }

  @Override
  public final Object get() {
    // The space repository goes first and the creation repository second, as UserWorksViewModel
    // passes them to this constructor.
    return new UserSpaceWorksViewModel(userSpaceRepositoryProvider.get(), feedSourceProvider.get());
  }

  public static UserSpaceWorksViewModelFactory create(
      Provider<UserSpaceRepository> userSpaceRepositoryProvider,
      Provider<CreationRepository> feedSourceProvider) {
    return new UserSpaceWorksViewModelFactory(userSpaceRepositoryProvider, feedSourceProvider);
  }
}
