/*
 * Picks one NotchStrategy lazily and keeps it in the shared strategy field, which enableNotch then
 * uses. Selection runs only while the field is null, so a strategy set beforehand is never
 * replaced.
 */
package cn.almenex.common.utils.f

import android.os.Build
import android.view.Window

object NotchHelper {
    @JvmField
    var strategy: NotchStrategy? = null

    @JvmStatic
    fun enableNotch(window: Window) {
        selectStrategy()
        // Non-null here because selectStrategy always assigns a strategy when the field is null.
        strategy!!.enableNotchMode(window)
    }

    @JvmStatic
    fun selectStrategy() {
        if (strategy != null) return
        // Order matters: below O the default is used and from P the platform API wins. Only O and
        // O_MR1 reach the RomUtils checks, where the first match wins.
        strategy = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> DefaultNotchImpl()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> AndroidPNotchImpl()
            RomUtils.isMiui() -> MiuiNotchImpl()
            RomUtils.isHuawei() -> HuaweiNotchImpl()
            RomUtils.isOppo() -> OppoNotchImpl()
            RomUtils.usesFtFeature() -> FtFeatureNotchImpl()
            RomUtils.isFlyme() -> FlymeNotchImpl()
            RomUtils.isOtherRom() -> OtherRomNotchImpl()
            else -> DefaultNotchImpl()
        }
    }
}
