/*
 * Dagger factory whose get() resolves the AppPreferencesImpl provider and passes the result to the
 * ChannelRewardConfig constructor.
 */
package com.evneren.flash.data.repository;

import com.evneren.flash.config.AppPreferencesImpl;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds ChannelRewardConfig from preferences alone.
 */
public final class ChannelRewardConfigFactory implements Factory<ChannelRewardConfig> {
  private final Provider<AppPreferencesImpl> appPreferenceProvider;

  /**
   * The provider is kept unresolved, so each get() asks it afresh.
   */
  public ChannelRewardConfigFactory(Provider<AppPreferencesImpl> appPreferenceProvider) {
    this.appPreferenceProvider = appPreferenceProvider;
  }

  @Override
  public ChannelRewardConfig get() {
    // Returns a new object on every call.
    return new ChannelRewardConfig(appPreferenceProvider.get());
  }
}
