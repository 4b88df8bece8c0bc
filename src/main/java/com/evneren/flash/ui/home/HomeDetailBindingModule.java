/*
 * Declares HomeDetailSubcomponent, an AndroidInjector for FeedListFragment, with a nested abstract
 * builder extending AndroidInjector.Builder for that fragment.
 */
package com.evneren.flash.ui.home;

import dagger.android.AndroidInjector;

public abstract class HomeDetailBindingModule {

    public interface HomeDetailSubcomponent extends AndroidInjector<FeedListFragment> {

        abstract class HomeDetailSubcomponentBuilder extends AndroidInjector.Builder<FeedListFragment> {
        }
    }
}
