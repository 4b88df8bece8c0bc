/*
 * Supplies SharedPreferences by opening, through the Context from its provider, the private
 * preferences file named after the app's package.
 */
package com.evneren.flash.di;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideSharedPreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    Context context = contextProvider.get();
    // Naming the file after the package name means every consumer of this binding reads and writes
    // the same file; MODE_PRIVATE limits access to this app.
    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    return Preconditions.checkNotNull(sharedPreferences, "Cannot return null from a non-@Nullable @Provides method");
  }
}
