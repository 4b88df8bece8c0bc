/*
 * Declares the injector type for DubHomeFragment: an AndroidInjector subinterface with a nested
 * abstract builder extending AndroidInjector.Builder for that fragment.
 */
package com.evneren.flash.ui.emojidub.home;

import dagger.android.AndroidInjector;

public abstract class DubHomeBindingModule {

    public interface DubHomeFragmentSubcomponent extends AndroidInjector<DubHomeFragment> {
        abstract class DubHomeFragmentSubcomponentBuilder extends AndroidInjector.Builder<DubHomeFragment> {
        }
    }
}
