/*
 * Property delegate that reads and writes one Int under a fixed key in SharedPreferences.
 */
package com.evneren.flash.config

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * @description: SharedPreferences 中 Int 值的属性委托
 *
 */
class SharedIntPreference(
    private val preferences: SharedPreferences,
    private val name: String,
    private val defaultValue: Int
) {

    operator fun getValue(thisRef: Any, property: KProperty<*>): Int {
        // getInt throws ClassCastException if the key holds another type. That exception, like any
        // other, yields defaultValue.
        return try {
            preferences.getInt(name, defaultValue)
        } catch (ex: Exception) {
            defaultValue
        }
    }

    @SuppressLint("CommitPrefEdits")
    operator fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: Int
    ) {
        val editor = preferences.edit()
        editor.putInt(name, value)
        // apply writes to disk asynchronously.
        editor.apply()
    }
}
