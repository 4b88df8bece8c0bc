/*
 * Supplies the application Context for injection: each get call pulls the App from its provider
 * and asks it for its application context. A null context fails here with a NullPointerException.
 */
package com.evneren.flash.di;

import android.content.Context;

import com.evneren.flash.App;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextProvider implements Factory {
  private final AppModule module;
  private final Provider<App> appProvider;

  public AppContextProvider(AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public final Object get() {
    App application = appProvider.get();
    Context applicationContext = application.getApplicationContext();
    return Preconditions.checkNotNull(applicationContext, "Cannot return null from a non-@Nullable @Provides method");
  }
}
