/*
 * Nests an AndroidInjector type for RecommendContentFragment, which comes from the parent read
 * package, inside a module class with no other members.
 */
package com.evneren.flash.ui.read.old;

import com.evneren.flash.ui.read.RecommendContentFragment;

import dagger.android.AndroidInjector;

public abstract class RecommendContentModule {

    // Injector subcomponent for RecommendContentFragment.
    public interface Factory extends AndroidInjector<RecommendContentFragment> {

        /**
         * Adds nothing to AndroidInjector.Builder, so it offers only the inherited create,
         * seedInstance and build methods.
         */
        abstract class Builder extends AndroidInjector.Builder<RecommendContentFragment> {

        }
    }
}
