/*
 * Declares the dagger.android subcomponent that injects DubHomeActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.emojidub.home.DubHomeActivity;
import dagger.android.AndroidInjector;

public abstract class DubHomeActivityModule {
  public interface DubHomeActivitySubcomponent extends AndroidInjector<DubHomeActivity> {
    abstract class Builder extends AndroidInjector.Builder<DubHomeActivity> {}
  }
}
