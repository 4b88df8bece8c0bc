/*
 * Builds the app's composite startup initializer from six parts, each supplied by its own
 * provider. get pulls one instance from each provider, in the order the fields are listed, and
 * hands them to provideCoreConfig. That method wraps them in a CompositeAppInitializer and rejects
 * a null result. Because provideCoreConfig is static, it can also be called directly with ready
 * instances, bypassing the providers.
 */
package com.evneren.flash.di;

import com.cyvario.app.init.CompositeAppInitializer;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.config.AppInitializer;
import com.evneren.flash.config.BiInitializer;
import com.evneren.flash.config.BuglyInitializer;
import com.evneren.flash.config.DatabaseInitializer;
import com.evneren.flash.config.NoOpAppInitializer;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreConfigProvider implements Factory {
  private Provider<BuglyInitializer> buglyUpgradeProvider;

  private Provider<AppInitializer> dataLayerProvider;

  private Provider<NoOpAppInitializer> leakCanaryConfigProvider;

  private Provider<AppDirectories> fileConfigProvider;

  private Provider<BiInitializer> biManagerConfigProvider;

  private Provider<DatabaseInitializer> databaseConfigProvider;

  public CoreConfigProvider(Provider<BuglyInitializer> buglyUpgradeProvider,
      Provider<AppInitializer> dataLayerProvider, Provider<NoOpAppInitializer> leakCanaryConfigProvider,
      Provider<AppDirectories> fileConfigProvider, Provider<BiInitializer> biManagerConfigProvider,
      Provider<DatabaseInitializer> databaseConfigProvider) {
    this.buglyUpgradeProvider = buglyUpgradeProvider;
    this.dataLayerProvider = dataLayerProvider;
    this.leakCanaryConfigProvider = leakCanaryConfigProvider;
    this.fileConfigProvider = fileConfigProvider;
    this.biManagerConfigProvider = biManagerConfigProvider;
    this.databaseConfigProvider = databaseConfigProvider;
  }

  @Override
  public final Object get() {
    // Every call asks each of the six providers anew, so whether parts are shared between calls
    // depends on how those providers hand out instances.
    return provideCoreConfig(buglyUpgradeProvider.get(), dataLayerProvider.get(), leakCanaryConfigProvider.get(), fileConfigProvider.get(), biManagerConfigProvider.get(), databaseConfigProvider.get());
  }

  public static CompositeAppInitializer provideCoreConfig(BuglyInitializer buglyUpgrade,
      AppInitializer dataLayer, NoOpAppInitializer leakCanaryConfig, AppDirectories fileConfig,
      BiInitializer biManagerConfig, DatabaseInitializer databaseConfig) {
    // The parts reach CompositeAppInitializer in this fixed argument order, so reordering the
    // arguments here changes the order in which the composite receives them.
    return Preconditions.checkNotNull(new CompositeAppInitializer(buglyUpgrade, dataLayer, leakCanaryConfig, fileConfig, biManagerConfig, databaseConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
