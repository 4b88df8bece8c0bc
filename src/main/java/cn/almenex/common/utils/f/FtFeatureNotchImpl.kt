/*
 * Detects a notch by calling a static feature query on a class loaded by name. Notch mode makes
 * the window fullscreen with a translucent status bar and lays content out behind the system bars.
 * The loaded class is cached in the companion object, so once loaded it is reused by every
 * instance.
 */
package cn.almenex.common.utils.f

import android.view.View
import android.view.Window
import android.view.WindowManager

class FtFeatureNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        var ret = false
        try {
            if (ftFeatureClass == null) ftFeatureClass =
                window.context.classLoader.loadClass("android.util.FtFeature")
            val get = ftFeatureClass!!.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // Any Throwable, including a missing class or method or a non-Boolean result, leaves
            // ret false.
            ret = get.invoke(ftFeatureClass, 0x00000020) as Boolean
        } catch (ignored: Throwable) {
        }
        return ret
    }

    override fun enableNotchMode(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN lay content out under the status bar area; the OR
        // keeps existing visibility bits.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    companion object {
        /**
         * Stays null until the first successful load, so a failed load is retried on the next
         * hasNotch call.
         */
        private var ftFeatureClass: Class<*>? = null
    }
}
