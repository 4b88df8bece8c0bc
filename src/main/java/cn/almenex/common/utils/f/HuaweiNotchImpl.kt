/*
 * Detects a notch by calling a static method on a utility class loaded by name. Notch mode is
 * enabled by setting a bit in a non-public hwFlags field of the window's layout params. The loaded
 * class and the field handle are both cached in the companion object and reused across instances
 * once found.
 */
package cn.almenex.common.utils.f

import android.view.Window
import java.lang.reflect.Field

class HuaweiNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        var ret = false
        try {
            if (notchClass == null) notchClass = window.context.classLoader
                .loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = notchClass!!.getMethod("hasNotchInScreen")
            // The method is static, so it is invoked with a null receiver; any failure leaves ret
            // false.
            ret = get.invoke(null) as Boolean
        } catch (ignored: Throwable) {
        }
        return ret
    }

    override fun enableNotchMode(window: Window) {
        val layoutParams = window.attributes
        try {
            if (hwFlagsField == null) {
                // The field is looked up on the runtime class of the params, and isAccessible lets
                // the later get and set skip access checks.
                hwFlagsField = layoutParams::class.java.getDeclaredField("hwFlags")
                hwFlagsField!!.isAccessible = true
            }
            // If the field is missing or not an Int, the exception is swallowed and the flags stay
            // as they were.
            val getHwFlag = hwFlagsField!!.get(layoutParams) as Int
            // 在 hwFlags 中加入刘海屏支持标志位
            hwFlagsField!![layoutParams] = getHwFlag or 0x10000
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private var notchClass: Class<*>? = null
        private var hwFlagsField: Field? = null
    }
}
