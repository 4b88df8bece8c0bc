/*
 * Declares the dagger.android subcomponent that injects ClaimFormActivity, with an abstract
 * Builder seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.claim.ClaimFormActivity;
import dagger.android.AndroidInjector;

public abstract class ClaimFormActivityModule {
  public interface ClaimFormActivitySubcomponent extends AndroidInjector<ClaimFormActivity> {
    abstract class Builder extends AndroidInjector.Builder<ClaimFormActivity> {}
  }
}
