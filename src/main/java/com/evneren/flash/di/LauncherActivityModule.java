/*
 * Declares the dagger.android subcomponent that injects LauncherActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.splash.LauncherActivity;
import dagger.android.AndroidInjector;

public abstract class LauncherActivityModule {
  public interface LauncherActivitySubcomponent extends AndroidInjector<LauncherActivity> {
    abstract class Builder extends AndroidInjector.Builder<LauncherActivity> {}
  }
}
