/*
 * Declares an AndroidInjector type for ComicEditorFragment with an empty abstract builder nested
 * inside it.
 */
package com.evneren.flash.ui.creation.editor;

import dagger.android.AndroidInjector;

public abstract class EditorActivityModule {
    public interface Builder extends AndroidInjector<ComicEditorFragment> {
        abstract class BaseBuilder extends AndroidInjector.Builder<ComicEditorFragment> {
        }
    }
}
