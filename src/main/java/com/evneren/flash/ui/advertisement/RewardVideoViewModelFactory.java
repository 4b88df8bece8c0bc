/*
 * Supplies a RewardVideoViewModel from the ad repository and a SharedPreferences instance, read
 * from their providers on every get().
 */
package com.evneren.flash.ui.advertisement;

import android.content.SharedPreferences;

import com.evneren.flash.data.repository.AdRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RewardVideoViewModelFactory implements Factory<RewardVideoViewModel> {
  private final Provider<AdRepository> adsRepoProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public RewardVideoViewModelFactory(Provider<AdRepository> adsRepoProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.adsRepoProvider = adsRepoProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public RewardVideoViewModel get() {
    // A new view model is built per call; AdRepository first, SharedPreferences second.
    return new RewardVideoViewModel(adsRepoProvider.get(), preferencesProvider.get());
  }
}
