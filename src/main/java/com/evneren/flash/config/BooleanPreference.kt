/*
 * Property delegate that maps a nullable Boolean onto one SharedPreferences key, where null means
 * the key is absent.
 */
package com.evneren.flash.config

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.reflect.KProperty

internal class BooleanPreference @JvmOverloads constructor(
        private val preferences: SharedPreferences,
        private val name: String,
        private val defaultValue: Boolean? = null
) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
        return try {
            // contains is checked first because getBoolean cannot tell a stored false from a
            // missing key; a missing key returns defaultValue.
            if (preferences.contains(name)) {
                preferences.getBoolean(name, false)
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            // A key stored with another type throws on read, which also yields defaultValue.
            defaultValue
        }
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
        preferences.edit {
            // Assigning null deletes the key, so the next read returns defaultValue.
            if (value == null) {
                remove(name)
            } else {
                putBoolean(name, value)
            }
        }
    }
}
