/*
 * Holds an AndroidInjector type for AdDrawFragment, which comes from the read.ad package, although
 * this enclosing module sits in read.v3.
 */
package com.evneren.flash.ui.read.v3;

import com.evneren.flash.ui.read.ad.AdDrawFragment;

import dagger.android.AndroidInjector;

public abstract class ReadV3ActivityModule {

    // Injector subcomponent for AdDrawFragment.
    public interface Factory extends AndroidInjector<AdDrawFragment> {

        /**
         * Declares no members beyond those of AndroidInjector.Builder.
         */
        abstract class Builder extends AndroidInjector.Builder<AdDrawFragment> {

        }

    }
}
