/*
 * Declares the injector type for WebViewFragment, imported from the web package: an
 * AndroidInjector subinterface with an abstract AndroidInjector.Builder for it.
 */
package com.evneren.flash.ui.emojidub.home;

import com.evneren.flash.ui.web.WebViewFragment;

import dagger.android.AndroidInjector;

public abstract class WebViewBindingModule {

    public interface WebViewFragmentSubcomponent extends AndroidInjector<WebViewFragment> {
        abstract class WebViewFragmentSubcomponentBuilder extends AndroidInjector.Builder<WebViewFragment> {
        }
    }
}
