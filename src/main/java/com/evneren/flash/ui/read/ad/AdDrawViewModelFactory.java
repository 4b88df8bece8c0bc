/*
 * Builds an AdDrawViewModel from an ad repository and a context. Both providers are resolved in
 * that order on every get() call.
 */
package com.evneren.flash.ui.read.ad;

import android.content.Context;

import com.evneren.flash.data.repository.AdRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdDrawViewModelFactory implements Factory {
  private final Provider<AdRepository> adRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so instances come only through create(), which passes the same two
   * providers on unchanged.
   */
  private AdDrawViewModelFactory(Provider<AdRepository> adRepositoryProvider,
      Provider<Context> contextProvider) {
    this.adRepositoryProvider = adRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new AdDrawViewModel(adRepositoryProvider.get(), contextProvider.get());
  }

  public static AdDrawViewModelFactory create(Provider<AdRepository> adRepositoryProvider,
      Provider<Context> contextProvider) {
    return new AdDrawViewModelFactory(adRepositoryProvider, contextProvider);
  }
}
