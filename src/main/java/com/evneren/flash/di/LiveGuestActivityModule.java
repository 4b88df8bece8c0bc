/*
 * Declares the dagger.android subcomponent that injects LiveGuestActivity, with an abstract
 * Builder seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.live.guest.LiveGuestActivity;
import dagger.android.AndroidInjector;

public abstract class LiveGuestActivityModule {
  public interface LiveGuestActivitySubcomponent extends AndroidInjector<LiveGuestActivity> {
    abstract class Builder extends AndroidInjector.Builder<LiveGuestActivity> {}
  }
}
