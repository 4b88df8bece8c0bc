package com.evneren.flash.ui.feedback;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppPreferencesImpl;
import com.evneren.flash.data.repository.FeedbackRepository;
import com.evneren.flash.data.repository.UserRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FeedbackViewModelFactory implements Factory<FeedbackViewModel> {
  private final Provider<UserRepo> feedbackRepositoryProvider;

  private final Provider<FeedbackRepository> userRepositoryProvider;

  private final Provider<UserProfileRepository> dataSdkProvider;

  private final Provider<AppPreferencesImpl> configProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so instances come only from create().
   */
  private FeedbackViewModelFactory(Provider<UserRepo> feedbackRepositoryProvider,
      Provider<FeedbackRepository> userRepositoryProvider,
      Provider<UserProfileRepository> dataSdkProvider, Provider<AppPreferencesImpl> configProvider,
      Provider<Context> contextProvider) {
    this.feedbackRepositoryProvider = feedbackRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.dataSdkProvider = dataSdkProvider;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedbackViewModel get() {
    // The first argument is the UserRepo and the second the FeedbackRepository, despite what the
    // field names suggest. The types decide the order.
    return new FeedbackViewModel(feedbackRepositoryProvider.get(), userRepositoryProvider.get(), dataSdkProvider.get(), configProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point. It only stores the providers; none is resolved until get().
   */
  public static FeedbackViewModelFactory create(
      Provider<UserRepo> feedbackRepositoryProvider,
      Provider<FeedbackRepository> userRepositoryProvider,
      Provider<UserProfileRepository> dataSdkProvider, Provider<AppPreferencesImpl> configProvider,
      Provider<Context> contextProvider) {
    return new FeedbackViewModelFactory(feedbackRepositoryProvider, userRepositoryProvider, dataSdkProvider, configProvider, contextProvider);
  }
}
