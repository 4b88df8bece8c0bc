/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * TagSettingActivity; it contains no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.profile.tag.TagSettingActivity;

import dagger.android.AndroidInjector;

public abstract class TagSettingModule {
    public interface TagSettingSubcomponent extends AndroidInjector<TagSettingActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<TagSettingActivity> {}
    }
}
