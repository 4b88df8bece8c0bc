/*
 * Declares an injector type and matching builder for ChargeDialogFragment, which lives in the live
 * guest package, not this one.
 */
package com.evneren.flash.ui.userspace;

import com.evneren.flash.ui.live.guest.ChargeDialogFragment;

import dagger.android.AndroidInjector;

public abstract class LiveGuestModule {

    public interface LiveGuestSubcomponent extends AndroidInjector<ChargeDialogFragment> {

        abstract class LiveGuestSubcomponentBuilder extends AndroidInjector.Builder<ChargeDialogFragment> {
        }
    }
}
