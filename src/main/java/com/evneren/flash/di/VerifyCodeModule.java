/*
 * Declares the Dagger Android injector subcomponent and its builder that inject members into
 * VerifyCodeActivity; it holds no logic.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.login.VerifyCodeActivity;

import dagger.android.AndroidInjector;

public abstract class VerifyCodeModule {
    public interface VerifyCodeSubcomponent extends AndroidInjector<VerifyCodeActivity> {
        public static abstract class Builder extends AndroidInjector.Builder<VerifyCodeActivity> {}
    }
}
