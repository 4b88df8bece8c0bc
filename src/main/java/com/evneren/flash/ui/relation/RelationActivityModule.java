/*
 * Nests an AndroidInjector type and an empty builder for FansListFragment within a module class
 * that declares no bindings.
 */
package com.evneren.flash.ui.relation;

import dagger.android.AndroidInjector;

public abstract class RelationActivityModule {

    // Injector subcomponent for FansListFragment.
    public interface Factory extends AndroidInjector<FansListFragment> {

        abstract class Builder extends AndroidInjector.Builder<FansListFragment> {

        }

    }
}
