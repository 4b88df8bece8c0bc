/*
 * Thin static facade that reads and writes string values in one store named "app_settings",
 * created once when the class loads.
 */
package com.evneren.lib.core.app;

import com.evneren.lib.core.common.PrefsStore;

public final class AppSettings {
    private static final PrefsStore prefs = new PrefsStore("app_settings");

    public static String getString(String key) {
        return prefs.getString(key, "", key);
    }

    public static boolean putString(String key, String value) {
        return prefs.putString(key, value);
    }
}
