/*
 * Declares HomeItemSubcomponent, an AndroidInjector for HomeUserSpaceFragment, with a nested
 * abstract builder extending AndroidInjector.Builder for that fragment.
 */
package com.evneren.flash.ui.home;

import dagger.android.AndroidInjector;

public abstract class HomeItemBindingModule {

    public interface HomeItemSubcomponent extends AndroidInjector<HomeUserSpaceFragment> {

        abstract class HomeItemSubcomponentBuilder extends AndroidInjector.Builder<HomeUserSpaceFragment> {
        }
    }
}
