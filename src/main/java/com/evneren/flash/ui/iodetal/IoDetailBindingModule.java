/*
 * Declares a Dagger Android injector for IoListFragment, with an abstract builder base typed to
 * the same fragment.
 */
package com.evneren.flash.ui.iodetal;

public abstract class IoDetailBindingModule {
    public interface Builder extends dagger.android.AndroidInjector<IoListFragment> {
        abstract class BuilderBase extends dagger.android.AndroidInjector.Builder<IoListFragment> { }
    }
}
