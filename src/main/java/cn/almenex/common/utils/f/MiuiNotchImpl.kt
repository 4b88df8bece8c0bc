/*
 * Detects a notch from a system property and enables notch mode through a Window method found by
 * reflection. Failures in either path are swallowed.
 */
package cn.almenex.common.utils.f

import android.view.Window

class MiuiNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        var ret = false
        try {
            // Only the exact value "1" counts; getProperty gives null for a missing or blank
            // property, which compares unequal.
            ret = "1" == SystemPropertyReader.getProperty("ro.miui.notch")
        } catch (ignored: Exception) {
        }
        return ret
    }

    override fun enableNotchMode(window: Window) {
        try {
            // The method is looked up on every call; if it is missing, the exception is ignored
            // and the window is unchanged.
            val method = Window::class.java.getMethod("addExtraFlags", Int::class.javaPrimitiveType)
            // 通过 addExtraFlags 设置的刘海屏标志位
            method.invoke(
                window,
                1792
            )
        } catch (ignored: Exception) {
        }
    }

    companion object
}
