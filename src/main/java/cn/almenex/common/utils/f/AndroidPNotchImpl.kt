/*
 * Detects a cutout and enables cutout layout through the platform display cutout API, read from
 * the decor view's root window insets.
 */
package cn.almenex.common.utils.f

import android.view.Window
import android.view.WindowManager

class AndroidPNotchImpl : NotchStrategy {
    override fun hasNotch(window: Window): Boolean {
        // Root insets are null until the decor view is attached, so an unattached window reports
        // no notch.
        val insets = window.decorView.rootWindowInsets ?: return false
        val displayCutout = insets.displayCutout
        return displayCutout != null && (displayCutout.safeInsetTop != 0 || displayCutout.safeInsetBottom != 0
    || displayCutout.safeInsetLeft != 0 || displayCutout.safeInsetRight != 0)
    }

    override fun enableNotchMode(window: Window) {
        val attributes = window.attributes
        // SHORT_EDGES lets content extend into the cutout along short screen edges; assigning
        // attributes back applies the change.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = attributes
    }
}
