/*
 * Mirrors the emitted liked state onto the btnLike frame's selected flag, so state-based drawables
 * can reflect it.
 */
package com.evneren.flash.ui.read.old

import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 点赞状态监听器
 * 处理点赞状态变化
 */
internal class LikeStateObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<FrameLayout>(R.id.btnLike).isSelected = value
    }
}
