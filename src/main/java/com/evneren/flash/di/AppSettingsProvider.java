/*
 * Gives the component its AppSettings: each get() reads the Context provider and wraps a new
 * AppSettingsImpl, and the component's single() helper keeps the first one.
 */
package com.evneren.flash.di;

import android.content.Context;

import com.evneren.flash.config.AppSettings;
import com.evneren.flash.config.AppSettingsImpl;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Uses the raw Factory type, so get() returns Object and the component casts it.
 */
public final class AppSettingsProvider implements Factory {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppSettingsProvider(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    Context context = contextProvider.get();
    // Each call fetches the context anew and builds a new AppSettingsImpl, exposed only as
    // AppSettings.
    return Preconditions.checkNotNull((AppSettings) new AppSettingsImpl(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
