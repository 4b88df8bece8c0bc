/*
 * Declares HomeTabSubcomponent, an AndroidInjector for ActiveDialogFragment from the dialog
 * package, with a nested abstract builder extending AndroidInjector.Builder for it.
 */
package com.evneren.flash.ui.home;

import com.evneren.flash.ui.home.dialog.ActiveDialogFragment;

import dagger.android.AndroidInjector;

public abstract class HomeTabBindingModule {

    public interface HomeTabSubcomponent extends AndroidInjector<ActiveDialogFragment> {

        abstract class HomeTabSubcomponentBuilder extends AndroidInjector.Builder<ActiveDialogFragment> {
        }
    }
}
