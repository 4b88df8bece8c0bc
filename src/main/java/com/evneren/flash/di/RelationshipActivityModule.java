/*
 * Declares the dagger.android subcomponent that injects RelationshipActivity, with an abstract
 * Builder seeded with the activity instance being injected.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.relation.RelationshipActivity;
import dagger.android.AndroidInjector;

public abstract class RelationshipActivityModule {
  public interface RelationshipActivitySubcomponent extends AndroidInjector<RelationshipActivity> {
    abstract class Builder extends AndroidInjector.Builder<RelationshipActivity> {}
  }
}
