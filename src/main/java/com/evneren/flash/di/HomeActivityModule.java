/*
 * Declares the dagger.android injector subcomponent for HomeActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.home.HomeActivity;
import dagger.android.AndroidInjector;

public abstract class HomeActivityModule {
  public interface HomeActivitySubcomponent extends AndroidInjector<HomeActivity> {
    abstract class Builder extends AndroidInjector.Builder<HomeActivity> {}
  }
}
