/*
 * Holds an AndroidInjector type for ChargeDialogFragment, imported from the live.guest package,
 * inside a recharge module that has no bindings of its own.
 */
package com.evneren.flash.ui.recharge;

import com.evneren.flash.ui.live.guest.ChargeDialogFragment;

import dagger.android.AndroidInjector;

public abstract class RechargeActivityModule {

    // Injector subcomponent for ChargeDialogFragment.
    public interface Factory extends AndroidInjector<ChargeDialogFragment> {

        abstract class Builder extends AndroidInjector.Builder<ChargeDialogFragment> {

        }
    }
}
