/*
 * Dagger factory whose get() builds a new DatabaseInitializer with no inputs.
 */
package com.evneren.flash.config;

import dagger.internal.Factory;

public final class DatabaseInitializerFactory implements Factory {
  /**
   * A single shared factory instance, handed out by getInstance().
   */
  private static final DatabaseInitializerFactory INSTANCE = new DatabaseInitializerFactory();

  @Override
  public final Object get() {
    return new DatabaseInitializer();
  }

  public static DatabaseInitializerFactory getInstance() {
    return INSTANCE;
  }
}
