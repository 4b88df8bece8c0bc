/*
 * Declares a Dagger Android injector and an abstract builder base for LiveEndFragment.
 */
package com.evneren.flash.ui.live.host;

public abstract class HostRoomBindingModule {
    public interface Builder extends dagger.android.AndroidInjector<LiveEndFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<LiveEndFragment> {}
    }
}
