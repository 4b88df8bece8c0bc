/*
 * Declares the dagger.android subcomponent that injects LiveHostActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.live.host.LiveHostActivity;
import dagger.android.AndroidInjector;

public abstract class LiveHostActivityModule {
  public interface LiveHostActivitySubcomponent extends AndroidInjector<LiveHostActivity> {
    abstract class Builder extends AndroidInjector.Builder<LiveHostActivity> {}
  }
}
