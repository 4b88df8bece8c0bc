package com.evneren.flash.config;

import android.content.Context;

/**
 * The app preferences seen through config.AppSettings. The interface is implemented here and not
 * on AppPreferencesImpl, so that Kotlin callers keep property syntax on AppPreferencesImpl.
 */
public class AppSettingsImpl extends AppPreferencesImpl implements AppSettings {
  public AppSettingsImpl(Context context) {
    super(context);
  }
}
