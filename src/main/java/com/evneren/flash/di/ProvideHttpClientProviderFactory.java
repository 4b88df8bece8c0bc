/*
 * Binds the HttpClientProvider interface to OkHttpClientProvider. Each get call constructs a new
 * instance and returns it typed as the interface.
 */
package com.evneren.flash.di;

import com.evneren.flash.config.HttpClientProvider;
import com.evneren.flash.config.OkHttpClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideHttpClientProviderFactory implements Factory {
  private final AppModule module;

  public ProvideHttpClientProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The null check cannot trip on a just-constructed object; it only keeps the non-nullable
    // provider contract.
    return Preconditions.checkNotNull((HttpClientProvider) new OkHttpClientProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
