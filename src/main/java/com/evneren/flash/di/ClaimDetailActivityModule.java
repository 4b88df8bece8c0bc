/*
 * Declares the dagger.android subcomponent that injects ClaimDetailActivity, with an abstract
 * Builder seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.claim.ClaimDetailActivity;
import dagger.android.AndroidInjector;

public abstract class ClaimDetailActivityModule {
  public interface ClaimDetailActivitySubcomponent extends AndroidInjector<ClaimDetailActivity> {
    abstract class Builder extends AndroidInjector.Builder<ClaimDetailActivity> {}
  }
}
