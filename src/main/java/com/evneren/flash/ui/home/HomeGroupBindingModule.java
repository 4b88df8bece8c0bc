/*
 * Declares HomeGroupSubcomponent, an AndroidInjector for RewardDialogFragment from the dialog
 * package, with a nested abstract builder extending AndroidInjector.Builder for it.
 */
package com.evneren.flash.ui.home;

import com.evneren.flash.ui.home.dialog.RewardDialogFragment;

import dagger.android.AndroidInjector;

public abstract class HomeGroupBindingModule {

    public interface HomeGroupSubcomponent extends AndroidInjector<RewardDialogFragment> {

        abstract class HomeGroupSubcomponentBuilder extends AndroidInjector.Builder<RewardDialogFragment> {
        }
    }
}
