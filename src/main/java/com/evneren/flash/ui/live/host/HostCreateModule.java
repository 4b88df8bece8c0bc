/*
 * Declares a Dagger Android injector for LiveCreateFragment, with an abstract builder base typed
 * to the same fragment.
 */
package com.evneren.flash.ui.live.host;

import com.evneren.flash.ui.live.host.create.LiveCreateFragment;

public abstract class HostCreateModule {
    public interface Builder extends dagger.android.AndroidInjector<LiveCreateFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<LiveCreateFragment> { }
    }
}
