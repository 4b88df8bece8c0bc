/*
 * Declares the dagger.android subcomponent that injects IORecordActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.iodetal.IORecordActivity;
import dagger.android.AndroidInjector;

public abstract class IORecordActivityModule {
  public interface IORecordActivitySubcomponent extends AndroidInjector<IORecordActivity> {
    abstract class Builder extends AndroidInjector.Builder<IORecordActivity> {}
  }
}
