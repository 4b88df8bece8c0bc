/*
 * Applies the current theme's data to the theme layout, and a null theme passes null data to
 * setTheme.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.ui.live.host.view.ThemeLayout

/**
 * 当前主题观察者
 */
internal class ThemeObserver(private val activity: LiveHostActivity) : Observer<LiveThemeData?> {
    override fun onChanged(theme: LiveThemeData?) {
        activity.findViewById<ThemeLayout>(R.id.themeLayout).setTheme(theme?.data)
    }
}
