/*
 * Declares an AndroidInjector type for PhotoSelectorFragment with an empty abstract builder nested
 * inside it.
 */
package com.evneren.flash.ui.creation.gallery;

import dagger.android.AndroidInjector;

public abstract class GalleryModule {
    public interface Builder extends AndroidInjector<PhotoSelectorFragment> {
        abstract class BaseBuilder extends AndroidInjector.Builder<PhotoSelectorFragment> {
        }

    }
}
