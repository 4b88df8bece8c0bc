/*
 * Forwards each Boolean unchanged to the fragment's setLikeVisible.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 点赞可见性观察者 */
internal class LikeVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) { fragment.setLikeVisible(value) }
}
