/*
 * Declares the dagger.android subcomponent that injects OldReadActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.read.old.OldReadActivity;
import dagger.android.AndroidInjector;

public abstract class OldReadActivityModule {
  public interface OldReadActivitySubcomponent extends AndroidInjector<OldReadActivity> {
    abstract class Builder extends AndroidInjector.Builder<OldReadActivity> {}
  }
}
