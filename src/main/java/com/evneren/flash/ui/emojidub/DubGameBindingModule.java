/*
 * Declares the injector type for DubGameFragment: an AndroidInjector subinterface whose nested
 * abstract builder extends AndroidInjector.Builder for that fragment.
 */
package com.evneren.flash.ui.emojidub;

import dagger.android.AndroidInjector;

public abstract class DubGameBindingModule {

    public interface DubGameFragmentSubcomponent extends AndroidInjector<DubGameFragment> {
        abstract class DubGameFragmentSubcomponentBuilder extends AndroidInjector.Builder<DubGameFragment> {
        }
    }
}
