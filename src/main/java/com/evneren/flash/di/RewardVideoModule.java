/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * RewardVideoActivity; it contains no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.advertisement.RewardVideoActivity;

import dagger.android.AndroidInjector;

public abstract class RewardVideoModule {
    public interface RewardVideoSubcomponent extends AndroidInjector<RewardVideoActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<RewardVideoActivity> {}
    }
}
