package com.evneren.flash.config;

import dagger.internal.Factory;

public final class AnalyticsFactory implements Factory {
  /**
   * Stateless shared instance; each get still builds a new AppDirectories.
   */
  private static final AnalyticsFactory INSTANCE = new AnalyticsFactory();

  @Override
  public final Object get() {
    return new AppDirectories();
  }

  public static AnalyticsFactory getInstance() {
    return INSTANCE;
  }
}
