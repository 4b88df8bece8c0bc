/*
 * Declares a Dagger Android injector and an abstract builder base for ChargeDialogFragment.
 */
package com.evneren.flash.ui.live.guest;

public abstract class GuestUserModule {

    public interface Builder extends dagger.android.AndroidInjector<ChargeDialogFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<ChargeDialogFragment> {}
    }
}
