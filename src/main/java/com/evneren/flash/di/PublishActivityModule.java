/*
 * Declares the dagger.android subcomponent that injects PublishActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.creation.publish.PublishActivity;
import dagger.android.AndroidInjector;

public abstract class PublishActivityModule {
  public interface PublishActivitySubcomponent extends AndroidInjector<PublishActivity> {
    abstract class Builder extends AndroidInjector.Builder<PublishActivity> {}
  }
}
