/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * ResSelectorActivity; it contains no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.creation.res.ResSelectorActivity;

import dagger.android.AndroidInjector;

public abstract class ResSelectorModule {
    public interface ResSelectorSubcomponent extends AndroidInjector<ResSelectorActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<ResSelectorActivity> {}
    }
}
