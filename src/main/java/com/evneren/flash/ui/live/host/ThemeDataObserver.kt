/*
 * Passes each theme list to the theme effect config view, and does nothing if that view is absent
 * from the layout.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView

/**
 * 主题列表观察者
 */
internal class ThemeDataObserver(private val activity: LiveHostActivity) : Observer<List<LiveThemeData>> {
    override fun onChanged(themes: List<LiveThemeData>) {
        activity.findViewById<ThemeEffectConfigView>(R.id.themeEffectConfigView)?.setThemeData(themes)
    }
}
