/*
 * Receives a loaded value; failure only logs by default.
 */
package com.fenvezo.player.util

import android.util.Log

interface TargetCallback<in T> {

    fun onLoaded(value: T)

    fun onLoadFailed() {
        Log.e("TargetCallback", ".onLoadFailed")
    }
}
