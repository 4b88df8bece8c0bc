/*
 * Declares the dagger.android injector subcomponent for DubJobService, plus an abstract Builder
 * seeded with that service.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.emojidub.video.DubJobService;
import dagger.android.AndroidInjector;

public abstract class DubJobServiceModule {
  public interface DubJobServiceSubcomponent extends AndroidInjector<DubJobService> {
    abstract class Builder extends AndroidInjector.Builder<DubJobService> {}
  }
}
