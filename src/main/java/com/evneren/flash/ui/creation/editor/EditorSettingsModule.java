/*
 * Declares an AndroidInjector type for AudioEditFragment with an empty abstract builder nested
 * inside it.
 */
package com.evneren.flash.ui.creation.editor;

import dagger.android.AndroidInjector;

public abstract class EditorSettingsModule {

    public interface Builder extends AndroidInjector<AudioEditFragment> {
        abstract class BaseBuilder extends AndroidInjector.Builder<AudioEditFragment> {
        }

    }

}
