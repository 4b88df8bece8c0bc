/*
 * Supplies FeedbackViewModel instances for dependency injection. create() stores five providers
 * and resolves none of them, and each get() calls all five in argument order and passes the
 * results to a new FeedbackViewModel. The fields are final and set once, so every instance built
 * by one factory draws from the same five sources.
 */
package com.evneren.flash.ui.feedback;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.FeedbackRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * This implements the typed Factory, so get() returns FeedbackViewModel directly and callers need
 * no cast.
 */
public final class FeedbackViewModelFactory implements Factory<FeedbackViewModel> {
  private final Provider<UserRepo> userRepoProvider;

  private final Provider<FeedbackRepository> feedbackRepoProvider;

  /**
   * This provider supplies a UserProfileRepository, which goes third into the view model's
   * constructor.
   */
  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  /**
   * The Context is fetched anew on each get(), so each view model gets whatever Context the
   * provider returns at that moment.
   */
  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so instances come only from create().
   */
  private FeedbackViewModelFactory(Provider<UserRepo> userRepoProvider,
      Provider<FeedbackRepository> feedbackRepoProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<Context> contextProvider) {
    this.userRepoProvider = userRepoProvider;
    this.feedbackRepoProvider = feedbackRepoProvider;
    this.currentUserProvider = currentUserProvider;
    this.appPreferenceProvider = appPreferenceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedbackViewModel get() {
    // The first argument is the UserRepo and the second the FeedbackRepository, as in the
    // FeedbackViewModel constructor.
    return new FeedbackViewModel(userRepoProvider.get(), feedbackRepoProvider.get(), currentUserProvider.get(), appPreferenceProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point. It only stores the providers; none is resolved until get().
   */
  public static FeedbackViewModelFactory create(
      Provider<UserRepo> userRepoProvider,
      Provider<FeedbackRepository> feedbackRepoProvider,
      Provider<UserProfileRepository> currentUserProvider, Provider<AppPreferencesImpl> appPreferenceProvider,
      Provider<Context> contextProvider) {
    // No argument is checked here: a null provider is stored as given and fails with a
    // NullPointerException only when get() dereferences it.
    return new FeedbackViewModelFactory(userRepoProvider, feedbackRepoProvider, currentUserProvider, appPreferenceProvider, contextProvider);
  }
}
