/*
 * Detects a notch by reading a static boolean flag from a configuration class found by reflection,
 * then lets a global setting override it.
 */
package cn.almenex.common.utils.f

import android.provider.Settings
import android.view.Window

class FlymeNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        var ret = false
        try {
            val FtFeature = Class.forName("flyme.config.FlymeFeature")
            val get = FtFeature.getDeclaredField("IS_FRINGE_DEVICE")
            // The field is static, so it is read with a null receiver; any failure, such as a
            // missing class, leaves ret false.
            ret = get[null] as Boolean
        } catch (ignored: Exception) {
        }
        if (ret) {
            // mz_fringe_hide 为 1 时不视为刘海屏
            ret = !(Settings.Global.getInt(
                window.context.contentResolver, "mz_fringe_hide", 0
            ) == 1)
        }
        return ret
    }

    override fun enableNotchMode(window: Window) {
        // The OR keeps every visibility bit already set on the decor view and only adds this one.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or 0x0080
    }
}
