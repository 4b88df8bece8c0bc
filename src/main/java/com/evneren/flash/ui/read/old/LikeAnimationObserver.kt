/*
 * Plays or stops the like SVGA animation, and hides the static like icon while the animation
 * plays.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * 点赞动画监听器
 * 处理点赞动画状态变化
 */
internal class LikeAnimationObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        val svga = fragment.requireView().findViewById<SVGAImageView>(R.id.likeSVGAView)
        if (value) {
            svga.startAnimation()
            // The loop count of one is set after startAnimation has already been called.
            svga.setLoops(1)
            // INVISIBLE rather than GONE keeps the icon's space, so the button layout does not
            // shift under the animation.
            fragment.requireView().findViewById<ImageView>(R.id.likeIcon).visibility = View.INVISIBLE
        } else {
            svga.stopAnimation()
            fragment.requireView().findViewById<ImageView>(R.id.likeIcon).visibility = View.VISIBLE
        }
    }
}
