/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * UserSpaceActivity; it holds no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.userspace.UserSpaceActivity;

import dagger.android.AndroidInjector;

public abstract class UserSpaceModule {
    public interface UserSpaceSubcomponent extends AndroidInjector<UserSpaceActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<UserSpaceActivity> {}
    }
}
