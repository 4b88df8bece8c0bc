/*
 * Declares the dagger.android subcomponent that injects DubGameActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.emojidub.DubGameActivity;
import dagger.android.AndroidInjector;

public abstract class DubGameActivityModule {
  public interface DubGameActivitySubcomponent extends AndroidInjector<DubGameActivity> {
    abstract class Builder extends AndroidInjector.Builder<DubGameActivity> {}
  }
}
