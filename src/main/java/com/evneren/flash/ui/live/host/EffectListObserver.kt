/*
 * Passes each effect list to the theme effect config view, and the safe call means nothing happens
 * if that view is not in the activity's layout.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView

/**
 * 特效列表观察者
 */
internal class EffectListObserver(private val activity: LiveHostActivity) : Observer<List<LiveEffect>> {
    override fun onChanged(effects: List<LiveEffect>) {
        activity.findViewById<ThemeEffectConfigView>(R.id.themeEffectConfigView)?.setEffectList(effects)
    }
}
