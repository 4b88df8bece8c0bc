/*
 * Supplies an ImageShareRepository from three stored providers: a Context, the AppSettings and the
 * app's directories. Each get() reads all three and builds a new repository.
 */
package com.evneren.flash.data.repository;

import android.content.Context;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.config.AppSettings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ImageShareRepositoryFactory implements Factory<ImageShareRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSettings> appSettingsProvider;

  /**
   * Named for a file config but yields AppDirectories, the type FeedRepositoryFactory and
   * LiveRepositoryFactory also pass on.
   */
  private final Provider<AppDirectories> fileConfigProvider;

  public ImageShareRepositoryFactory(Provider<Context> contextProvider, Provider<AppSettings> appSettingsProvider,
      Provider<AppDirectories> fileConfigProvider) {
    this.contextProvider = contextProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.fileConfigProvider = fileConfigProvider;
  }

  @Override
  public ImageShareRepository get() {
    // Order must match ImageShareRepository's constructor: Context, AppSettings, AppDirectories.
    return new ImageShareRepository(contextProvider.get(), appSettingsProvider.get(), fileConfigProvider.get());
  }
}
