/*
 * Declares the Dagger Android injector subcomponent and builder that inject members into
 * MoreActivity; it holds no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.userspace.MoreActivity;

import dagger.android.AndroidInjector;

public abstract class MoreModule {
    public interface MoreSubcomponent extends AndroidInjector<MoreActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<MoreActivity> {}
    }
}
