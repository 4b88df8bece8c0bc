/*
 * Declares an AndroidInjector type for AudioRecordFragment with an empty abstract builder nested
 * inside it.
 */
package com.evneren.flash.ui.creation.editor;

import dagger.android.AndroidInjector;

public abstract class EditorPreviewModule  {
    public interface Builder extends AndroidInjector<AudioRecordFragment> {
        abstract class BaseBuilder extends AndroidInjector.Builder<AudioRecordFragment> {
        }
    }

}
