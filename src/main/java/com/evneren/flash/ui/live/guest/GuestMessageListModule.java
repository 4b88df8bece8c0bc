/*
 * Declares a Dagger Android injector for the shared LiveMessageListFragment, with an abstract
 * builder base typed to that fragment, from the guest package.
 */
package com.evneren.flash.ui.live.guest;

import com.evneren.flash.ui.live.common.LiveMessageListFragment;

public abstract class GuestMessageListModule {
    public interface Builder extends dagger.android.AndroidInjector<LiveMessageListFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<LiveMessageListFragment> { }
    }
}
