/*
 * Declares an AndroidInjector subcomponent and a matching Builder, both targeting AdDrawFragment
 * from the read.ad subpackage.
 */
package com.evneren.flash.ui.read;

import com.evneren.flash.ui.read.ad.AdDrawFragment;

import dagger.android.AndroidInjector;

public abstract class ReadDetailFragmentModule {

    public interface ReadDetailFragmentSubcomponent extends AndroidInjector<AdDrawFragment> {
        abstract class Builder extends AndroidInjector.Builder<AdDrawFragment> {
        }
    }
}
