/*
 * Declares the injector type for FeedCateFragment: an AndroidInjector subinterface with a nested
 * abstract builder extending AndroidInjector.Builder for it.
 */
package com.evneren.flash.ui.home;

import dagger.android.AndroidInjector;

public abstract class FeedCateBindingModule {

    public interface FeedCateFragmentSubcomponent extends AndroidInjector<FeedCateFragment> {

        abstract class FeedCateFragmentSubcomponentBuilder extends AndroidInjector.Builder<FeedCateFragment> {
        }
    }
}
