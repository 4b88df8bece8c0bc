package cn.almenex.common.utils.f

import android.os.Build

/**
 * Tells the vendor ROM from its system properties (read by SystemPropertyReader) or build fields.
 */
object RomUtils {
    @JvmStatic
    fun isMiui(): Boolean = SystemPropertyReader.getProperty("ro.miui.ui.version.name") != null

    @JvmStatic
    fun isHuawei(): Boolean = SystemPropertyReader.getProperty("ro.build.version.emui") != null

    @JvmStatic
    fun isOppo(): Boolean = SystemPropertyReader.getProperty("ro.build.version.opporom") != null

    /**
     * Vivo ROMs expose the notch through android.util.FtFeature.
     */
    @JvmStatic
    fun usesFtFeature(): Boolean = SystemPropertyReader.getProperty("ro.vivo.os.version") != null

    @JvmStatic
    fun isFlyme(): Boolean = Build.DISPLAY?.contains("Flyme", ignoreCase = true) == true

    /**
     * Any ROM not recognised above.
     */
    @JvmStatic
    fun isOtherRom(): Boolean = !isMiui() && !isHuawei() && !isOppo() && !usesFtFeature() && !isFlyme()
}
