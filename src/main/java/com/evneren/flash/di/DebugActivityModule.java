/*
 * Declares the dagger.android injector subcomponent for DebugActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.debug.DebugActivity;
import dagger.android.AndroidInjector;

public abstract class DebugActivityModule {
  public interface DebugActivitySubcomponent extends AndroidInjector<DebugActivity> {
    abstract class Builder extends AndroidInjector.Builder<DebugActivity> {}
  }
}
