/*
 * Declares HomeRecordSubcomponent, an AndroidInjector for RankRewardDialogFragment from the dialog
 * package, whose nested abstract builder extends AndroidInjector.Builder for that dialog.
 */
package com.evneren.flash.ui.home;

import com.evneren.flash.ui.home.dialog.RankRewardDialogFragment;

import dagger.android.AndroidInjector;

public abstract class HomeRecordBindingModule {

    public interface HomeRecordSubcomponent extends AndroidInjector<RankRewardDialogFragment> {

        abstract class HomeRecordSubcomponentBuilder extends AndroidInjector.Builder<RankRewardDialogFragment> {
        }
    }
}
