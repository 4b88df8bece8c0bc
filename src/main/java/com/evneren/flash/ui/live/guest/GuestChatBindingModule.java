/*
 * Declares a Dagger Android injector and an abstract builder base for GiftSendDialogFragment in
 * the guest chat package.
 */
package com.evneren.flash.ui.live.guest;

public abstract class GuestChatBindingModule {
    public interface Builder extends dagger.android.AndroidInjector<GiftSendDialogFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<GiftSendDialogFragment> {}
    }
}
