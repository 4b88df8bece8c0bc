/*
 * Property delegate that maps a nullable String onto one SharedPreferences key.
 */
package com.evneren.flash.config

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.reflect.KProperty

internal class StringPreference(
        private val preferences: SharedPreferences,
        private val name: String,
        private val defaultValue: String? = null
) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): String? {
        return try {
            var result = preferences.getString(name, defaultValue)
            // Blank stored values such as "  " also read back as defaultValue, not only missing
            // keys.
            if (result.isNullOrBlank()) {
                result = defaultValue
            }
            result
        } catch (e: Exception) {
            defaultValue
        }
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        preferences.edit {
            // Writing null through putString removes the key.
            putString(name, value)
        }
    }
}
