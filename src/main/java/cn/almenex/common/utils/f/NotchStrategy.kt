/*
 * Contract for per-device notch detection and enabling; isNotchAvailable defaults to hasNotch
 * unless an implementation overrides it.
 */
package cn.almenex.common.utils.f

import android.view.Window

interface NotchStrategy {
    fun hasNotch(window: Window): Boolean

    fun enableNotchMode(window: Window)

    fun isNotchAvailable(window: Window): Boolean {
        return hasNotch(window)
    }
}
