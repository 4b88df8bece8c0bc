package com.evneren.flash.config;

import dagger.internal.Factory;

public final class SettingsFactory implements Factory {
  /**
   * Stateless shared instance; each get still builds a new DatabaseInitializer.
   */
  private static final SettingsFactory INSTANCE = new SettingsFactory();

  @Override
  public final Object get() {
    return new DatabaseInitializer();
  }

  public static SettingsFactory getInstance() {
    return INSTANCE;
  }
}
