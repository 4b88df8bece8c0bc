/*
 * Dagger factory that builds an AppPreferencesImpl from the Context its provider supplies.
 */
package com.evneren.flash.config;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AppPreferencesFactory implements Factory {
  private final Provider<Context> contextProvider;

  public AppPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    // Each call asks the provider again and returns a new instance, as nothing is cached here.
    return new AppPreferencesImpl(contextProvider.get());
  }
}
