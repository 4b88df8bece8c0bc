/*
 * Declares the dagger.android subcomponent that injects GalleryActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.creation.gallery.GalleryActivity;
import dagger.android.AndroidInjector;

public abstract class GalleryActivityModule {
  public interface GalleryActivitySubcomponent extends AndroidInjector<GalleryActivity> {
    abstract class Builder extends AndroidInjector.Builder<GalleryActivity> {}
  }
}
