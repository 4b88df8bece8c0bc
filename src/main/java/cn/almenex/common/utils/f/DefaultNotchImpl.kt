/*
 * Fallback strategy that reports no notch and leaves the window untouched when notch mode is
 * enabled.
 */
package cn.almenex.common.utils.f

import android.view.Window

class DefaultNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        return false
    }

    override fun enableNotchMode(window: Window) {
    }
}
