/*
 * Declares the dagger.android subcomponent that injects RechargeActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.recharge.RechargeActivity;
import dagger.android.AndroidInjector;

public abstract class RechargeActivityModule {
  public interface RechargeActivitySubcomponent extends AndroidInjector<RechargeActivity> {
    abstract class Builder extends AndroidInjector.Builder<RechargeActivity> {}
  }
}
