package com.evneren.flash.ui.home;

import dagger.android.AndroidInjector;

public abstract class HomeInfoBindingModule {

    /**
     * Injects members into FeedCateWebFragment, separate from the FeedCateFragment binding.
     */
    public interface HomeInfoSubcomponent extends AndroidInjector<FeedCateWebFragment> {

        abstract class HomeInfoSubcomponentBuilder extends AndroidInjector.Builder<FeedCateWebFragment> {
        }
    }
}
