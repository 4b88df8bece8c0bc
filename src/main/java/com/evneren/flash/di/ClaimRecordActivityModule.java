/*
 * Declares the dagger.android subcomponent that injects ClaimRecordActivity, with an abstract
 * Builder seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.claim.ClaimRecordActivity;
import dagger.android.AndroidInjector;

public abstract class ClaimRecordActivityModule {
  public interface ClaimRecordActivitySubcomponent extends AndroidInjector<ClaimRecordActivity> {
    abstract class Builder extends AndroidInjector.Builder<ClaimRecordActivity> {}
  }
}
