/*
 * Pairs an AndroidInjector type for RelationFollowListFragment with an empty builder; the
 * enclosing module class has no other members.
 */
package com.evneren.flash.ui.relation;

import dagger.android.AndroidInjector;

public abstract class RelationFragmentModule {

    // Injector subcomponent for RelationFollowListFragment.
    public interface Factory extends AndroidInjector<RelationFollowListFragment> {

        abstract class Builder extends AndroidInjector.Builder<RelationFollowListFragment> {

        }
    }
}
