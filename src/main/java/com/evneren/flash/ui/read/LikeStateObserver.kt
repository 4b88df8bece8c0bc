/*
 * Copies each Boolean into the btnLike frame's isSelected; requireView throws if the fragment has
 * no view.
 */
package com.evneren.flash.ui.read

import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 点赞状态变化观察者 */
internal class LikeStateObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        fragment.requireView().findViewById<FrameLayout>(R.id.btnLike).isSelected = it
    }
}
