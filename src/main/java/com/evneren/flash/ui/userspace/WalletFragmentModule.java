/*
 * Declares an AndroidInjector type for WalletFragment together with a builder typed on that
 * fragment.
 */
package com.evneren.flash.ui.userspace;

import dagger.android.AndroidInjector;

public abstract class WalletFragmentModule {

    public interface WalletFragmentSubcomponent extends AndroidInjector<WalletFragment> {

        abstract class WalletFragmentSubcomponentBuilder extends AndroidInjector.Builder<WalletFragment> {
        }
    }
}
