/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * WebViewActivity; it holds no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.web.WebViewActivity;

import dagger.android.AndroidInjector;

public abstract class WebViewModule {
    public interface WebViewSubcomponent extends AndroidInjector<WebViewActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<WebViewActivity> {}
    }
}
