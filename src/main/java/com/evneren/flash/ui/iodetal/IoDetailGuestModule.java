/*
 * Declares a Dagger Android injector for ChargeDialogFragment, with an abstract builder base typed
 * to the same fragment, from the io detail package.
 */
package com.evneren.flash.ui.iodetal;

import com.evneren.flash.ui.live.guest.ChargeDialogFragment;

public abstract class IoDetailGuestModule {
    public interface Builder extends dagger.android.AndroidInjector<ChargeDialogFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<ChargeDialogFragment> { }
    }
}
