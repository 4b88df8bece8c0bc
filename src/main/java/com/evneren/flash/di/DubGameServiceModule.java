/*
 * Declares the dagger.android subcomponent that injects DubGameService, with an abstract Builder
 * seeded with the service instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.emojidub.video.DubGameService;
import dagger.android.AndroidInjector;

public abstract class DubGameServiceModule {
  public interface DubGameServiceSubcomponent extends AndroidInjector<DubGameService> {
    abstract class Builder extends AndroidInjector.Builder<DubGameService> {}
  }
}
