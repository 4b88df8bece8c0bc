/*
 * Declares the dagger.android injector subcomponent for V3ReadActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.read.v3.V3ReadActivity;
import dagger.android.AndroidInjector;

public abstract class V3ReadActivityModule {
  public interface V3ReadActivitySubcomponent extends AndroidInjector<V3ReadActivity> {
    abstract class Builder extends AndroidInjector.Builder<V3ReadActivity> {}
  }
}
