/*
 * Dagger factory that builds a new DebugPreference on each get(), from the Context its provider
 * returns at that moment.
 */
package com.evneren.flash.config;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DebugPreferenceFactory implements Factory {
  private final Provider<Context> contextProvider;

  public DebugPreferenceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new DebugPreference(contextProvider.get());
  }
}
