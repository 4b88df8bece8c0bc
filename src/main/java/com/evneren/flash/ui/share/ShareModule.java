/*
 * Declares an AndroidInjector type for ShareDialogFragment and a matching builder typed on the
 * same fragment.
 */
package com.evneren.flash.ui.share;

import dagger.android.AndroidInjector;

public abstract class ShareModule {

    public interface ShareSubcomponent extends AndroidInjector<ShareDialogFragment> {

        abstract class ShareSubcomponentBuilder extends AndroidInjector.Builder<ShareDialogFragment> {

        }
    }

}
