/*
 * Declares the dagger.android injector subcomponent for ReportActivity, plus an abstract Builder
 * seeded with that activity.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.report.ReportActivity;
import dagger.android.AndroidInjector;

public abstract class ReportActivityModule {
  public interface ReportActivitySubcomponent extends AndroidInjector<ReportActivity> {
    abstract class Builder extends AndroidInjector.Builder<ReportActivity> {}
  }
}
