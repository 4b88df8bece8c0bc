/*
 * Declares the dagger.android subcomponent that injects FeedbackActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.feedback.FeedbackActivity;
import dagger.android.AndroidInjector;

public abstract class FeedbackActivityModule {
  public interface FeedbackActivitySubcomponent extends AndroidInjector<FeedbackActivity> {
    abstract class Builder extends AndroidInjector.Builder<FeedbackActivity> {}
  }
}
