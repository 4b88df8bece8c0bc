/*
 * Declares the dagger.android injector subcomponent for LoginActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.login.LoginActivity;
import dagger.android.AndroidInjector;

public abstract class LoginActivityModule {
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> {}
  }
}
