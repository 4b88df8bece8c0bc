/*
 * Declares the Dagger Android injector subcomponent and builder that inject members into
 * AuthActivity; it contains no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.sso.AuthActivity;

import dagger.android.AndroidInjector;

public abstract class AuthModule {
    public interface AuthSubcomponent extends AndroidInjector<AuthActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<AuthActivity> {}
    }
}
