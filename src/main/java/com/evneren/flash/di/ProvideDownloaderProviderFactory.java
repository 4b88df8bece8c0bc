/*
 * Binds the DownloaderProvider interface to its DownloaderFactory implementation. Each get call
 * creates a new DownloaderFactory and returns it typed as the interface.
 */
package com.evneren.flash.di;

import com.evneren.flash.data.upload.DownloaderProvider;
import com.evneren.flash.data.upload.DownloaderFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideDownloaderProviderFactory implements Factory {
  private final AppModule module;

  public ProvideDownloaderProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // A freshly constructed object is never null, so this check cannot fail; it only keeps the
    // non-nullable provider contract.
    return Preconditions.checkNotNull((DownloaderProvider) new DownloaderFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
