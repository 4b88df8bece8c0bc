/*
 * Applies each emitted theme, null included, to the theme layout; nothing happens when that layout
 * view is not found.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.model.live.LiveTheme
import com.evneren.flash.ui.live.host.view.ThemeLayout
import com.evneren.flash.R

class ThemeObserver (private val activity: LiveGuestActivity):Observer<LiveTheme>{
    override fun onChanged(theme: LiveTheme?) {
        activity.findViewById<ThemeLayout>(R.id.themeLayout)?.setTheme(theme)
    }

}
