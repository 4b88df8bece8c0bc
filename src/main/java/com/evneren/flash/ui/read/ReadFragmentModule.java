/*
 * Declares an AndroidInjector subcomponent for ReadFragment, with a Builder based on
 * AndroidInjector.Builder.
 */
package com.evneren.flash.ui.read;

import dagger.android.AndroidInjector;

public abstract class ReadFragmentModule {

    public interface ReadFragmentSubcomponent extends AndroidInjector<ReadFragment> {
        abstract class Builder extends AndroidInjector.Builder<ReadFragment> {
        }
    }
}
