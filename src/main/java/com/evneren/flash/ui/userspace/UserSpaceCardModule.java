/*
 * Declares an AndroidInjector type for LemonTabFragment plus a builder typed on the same fragment
 * class.
 */
package com.evneren.flash.ui.userspace;

import dagger.android.AndroidInjector;

public abstract class UserSpaceCardModule {

    public interface UserSpaceCardSubcomponent extends AndroidInjector<LemonTabFragment> {

        abstract class UserSpaceCardSubcomponentBuilder extends AndroidInjector.Builder<LemonTabFragment> {
        }
    }
}
