/*
 * Kotlin property delegate whose read calls SharedPreferences.getLong with the stored name and
 * default, and whose write puts one long through the androidx edit extension, which applies the
 * change asynchronously by default.
 */
package com.evneren.flash.config

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.reflect.KProperty

/**
 * Property delegate for a long entry in SharedPreferences.
 */
internal class LongPreference(
        private val preferences: SharedPreferences,
        private val name: String,
        private val defaultValue: Long
) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): Long {
        return try {
            preferences.getLong(name, defaultValue)
        } catch (e: Exception) {
            // Any exception from getLong, such as a ClassCastException when the key holds a
            // non-long value, yields the default instead.
            defaultValue
        }
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        preferences.edit {
            putLong(name, value)
        }
    }
}
