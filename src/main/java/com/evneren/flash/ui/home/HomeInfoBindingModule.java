package com.evneren.flash.ui.home;

import dagger.android.AndroidInjector;

public abstract class HomeInfoBindingModule {

    /**
     * Injects members into FeedCateFragment2, separate from the FeedCateFragment binding.
     */
    public interface HomeInfoSubcomponent extends AndroidInjector<FeedCateFragment2> {

        abstract class HomeInfoSubcomponentBuilder extends AndroidInjector.Builder<FeedCateFragment2> {
        }
    }
}
