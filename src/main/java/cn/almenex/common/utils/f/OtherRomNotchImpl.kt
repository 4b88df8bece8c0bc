package cn.almenex.common.utils.f

import android.view.Window

/**
 * Strategy for unrecognised ROMs from O up to below P: they have no notch API, so no notch is
 * reported and the window is left unchanged.
 */
class OtherRomNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        return false
    }

    override fun enableNotchMode(window: Window) {
    }
}
