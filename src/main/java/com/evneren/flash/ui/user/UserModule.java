/*
 * Declares an AndroidInjector type for UserActivity with a builder typed on that same activity
 * class.
 */
package com.evneren.flash.ui.user;

import dagger.android.AndroidInjector;

public abstract class UserModule {

    public interface UserSubcomponent extends AndroidInjector<UserActivity> {

        abstract class UserSubcomponentBuilder extends AndroidInjector.Builder<UserActivity> {
        }
    }
}
