/*
 * Declares the injector type for FeedbackDialogFragment: an AndroidInjector subinterface whose
 * nested abstract builder extends AndroidInjector.Builder for that dialog.
 */
package com.evneren.flash.ui.feedback;

import dagger.android.AndroidInjector;

public abstract class FeedbackBindingModule {

    public interface FeedbackFragmentSubcomponent extends AndroidInjector<FeedbackDialogFragment> {

        abstract class FeedbackFragmentSubcomponentBuilder extends AndroidInjector.Builder<FeedbackDialogFragment> {
        }
    }
}
