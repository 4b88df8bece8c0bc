/*
 * Declares the dagger.android injector subcomponent for ReadActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.read.ReadActivity;
import dagger.android.AndroidInjector;

public abstract class ReadActivityModule {
  public interface ReadActivitySubcomponent extends AndroidInjector<ReadActivity> {
    abstract class Builder extends AndroidInjector.Builder<ReadActivity> {}
  }
}
