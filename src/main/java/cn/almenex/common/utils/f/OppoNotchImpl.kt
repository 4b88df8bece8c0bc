/*
 * Detects a notch by asking the package manager for a declared system feature. Notch mode sets
 * fullscreen and translucent status flags and lays content out behind the system bars.
 */
package cn.almenex.common.utils.f

import android.view.View
import android.view.Window
import android.view.WindowManager

class OppoNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        var ret = false
        try {
            // hasSystemFeature returns false when the feature is not declared; an exception also
            // leaves ret false.
            ret = window.context.packageManager
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (ignored: Exception) {
        }
        return ret
    }

    override fun enableNotchMode(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The OR keeps any visibility bits already set on the decor view.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
