/*
 * Nests an AndroidInjector type and its empty builder for ReadFragment; the outer class declares
 * nothing else.
 */
package com.evneren.flash.ui.read.v3;

import dagger.android.AndroidInjector;

public abstract class ReadV3FragmentModule {

    // Injector subcomponent for ReadFragment.
    public interface Factory extends AndroidInjector<ReadFragment> {

        abstract class Builder extends AndroidInjector.Builder<ReadFragment> {

        }

    }
}
