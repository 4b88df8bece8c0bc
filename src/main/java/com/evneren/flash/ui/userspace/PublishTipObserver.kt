/*
 * Shows the publish tip layout with an endless bobbing animation when true, and hides it and stops
 * the animation when false.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import cn.almenex.common.utils.Interpolators
import com.evneren.flash.R

/**
 * 发布按钮引导
 */
internal class PublishTipObserver(private val fragment: UserSpaceFragment, private val amplitude: Float) : Observer<Boolean> {
    override fun onChanged(data: Boolean?) {
        fragment.requireView().findViewById<FrameLayout>(R.id.publishTipLayout).visibility = if (data!!) View.VISIBLE else View.GONE
        if (data) {
            // The view moves only vertically, from -5 px to amplitude * 5 px, so for amplitude 2
            // it goes from -5 to 10 px, a 15 px travel.
            val animY = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -5F, Animation.ABSOLUTE, amplitude * 5F)
            animY.duration = 1000L
            animY.interpolator = Interpolators.sineInOut
            // INFINITE with REVERSE swings back and forth, one second each way, until
            // clearAnimation runs.
            animY.repeatCount = Animation.INFINITE
            animY.repeatMode = Animation.REVERSE
            fragment.requireView().findViewById<FrameLayout>(R.id.publishTipLayout).startAnimation(animY)
        } else {
            fragment.requireView().findViewById<FrameLayout>(R.id.publishTipLayout).clearAnimation()
        }
    }
}
