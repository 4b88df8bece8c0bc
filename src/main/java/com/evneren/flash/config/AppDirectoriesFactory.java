/*
 * Dagger factory with no dependencies: getInstance hands out one shared factory, and its get()
 * builds a new AppDirectories on every call.
 */
package com.evneren.flash.config;

import dagger.internal.Factory;

public final class AppDirectoriesFactory implements Factory {
  private static final AppDirectoriesFactory INSTANCE = new AppDirectoriesFactory();

  @Override
  public final Object get() {
    return new AppDirectories();
  }

  public static AppDirectoriesFactory getInstance() {
    return INSTANCE;
  }
}
