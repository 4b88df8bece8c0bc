/*
 * Declares an AndroidInjector subcomponent for ProfileEditFragment, whose Builder extends
 * AndroidInjector.Builder for that same fragment type.
 */
package com.evneren.flash.ui.profile;

import dagger.android.AndroidInjector;

public abstract class ProfileEditFragmentModule {

    public interface ProfileEditSubcomponent extends AndroidInjector<ProfileEditFragment> {
        abstract class Builder extends AndroidInjector.Builder<ProfileEditFragment> {
        }
    }
}
