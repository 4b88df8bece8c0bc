/*
 * Keeps the debug API host override in a private "debug_prefs" file; null means unset.
 */
package com.evneren.flash.config

import android.content.Context

class DebugPreference(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)

    var debugApiHost: String? by StringPreference(prefs, "k_api_host", null)

    companion object
}
