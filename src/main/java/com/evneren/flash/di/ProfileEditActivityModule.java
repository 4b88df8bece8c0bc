/*
 * Declares the dagger.android subcomponent that injects ProfileEditActivity, with an abstract
 * Builder seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.profile.ProfileEditActivity;
import dagger.android.AndroidInjector;

public abstract class ProfileEditActivityModule {
  public interface ProfileEditActivitySubcomponent extends AndroidInjector<ProfileEditActivity> {
    abstract class Builder extends AndroidInjector.Builder<ProfileEditActivity> {}
  }
}
