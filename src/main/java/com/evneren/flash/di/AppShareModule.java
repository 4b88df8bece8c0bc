/*
 * Declares the Dagger Android injector subcomponent, and its builder, used to inject members into
 * AppShareActivity; it holds no logic of its own.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.share.AppShareActivity;

import dagger.android.AndroidInjector;

public abstract class AppShareModule {
    public interface AppShareSubcomponent extends AndroidInjector<AppShareActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<AppShareActivity> {}
    }
}
