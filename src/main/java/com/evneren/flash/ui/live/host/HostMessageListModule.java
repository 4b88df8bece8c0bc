/*
 * Declares a Dagger Android injector for the shared LiveMessageListFragment, with an abstract
 * builder base typed to that fragment, from the host package.
 */
package com.evneren.flash.ui.live.host;

import com.evneren.flash.ui.live.common.LiveMessageListFragment;

public abstract class HostMessageListModule {
    public interface Builder extends dagger.android.AndroidInjector<LiveMessageListFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<LiveMessageListFragment> { }
    }
}
