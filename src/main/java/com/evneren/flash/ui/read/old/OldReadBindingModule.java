/*
 * Pairs an AndroidInjector type for OldReadFragment with a builder, inside an outer module class
 * that declares no bindings.
 */
package com.evneren.flash.ui.read.old;

import dagger.android.AndroidInjector;

public abstract class OldReadBindingModule {

    // Injector subcomponent for OldReadFragment.
    public interface Factory extends AndroidInjector<OldReadFragment> {

        abstract class Builder extends AndroidInjector.Builder<OldReadFragment> {

        }
    }
}
