/*
 * Declares an AndroidInjector type for UserSpaceFragment plus a builder typed on the same fragment
 * class.
 */
package com.evneren.flash.ui.userspace;

import dagger.android.AndroidInjector;

public abstract class UserSpaceFragmentModule {

    public interface UserSpaceFragmentSubcomponent extends AndroidInjector<UserSpaceFragment> {

        abstract class UserSpaceFragmentSubcomponentBuilder extends AndroidInjector.Builder<UserSpaceFragment> {
        }
    }
}
