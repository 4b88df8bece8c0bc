package com.evneren.lib.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.lib.core.app.AppContext;

/**
 * A named SharedPreferences file of the application, opened on first use.
 */
public final class PrefsStore {
  private final String name;
  private SharedPreferences prefs;

  public PrefsStore(String name) {
    this.name = name;
  }

  private SharedPreferences prefs() {
    if (prefs == null) {
      prefs = AppContext.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    return prefs;
  }

  /**
   * The value of key; when key is absent, the value stored under legacyKey; else defValue.
   */
  public String getString(String key, String defValue, String legacyKey) {
    SharedPreferences p = prefs();
    if (p.contains(key)) {
      return p.getString(key, defValue);
    }
    if (legacyKey != null && p.contains(legacyKey)) {
      return p.getString(legacyKey, defValue);
    }
    return defValue;
  }

  public boolean putString(String key, String value) {
    return prefs().edit().putString(key, value).commit();
  }
}
