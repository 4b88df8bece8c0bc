/*
 * Shows or hides the danmaku layout and the comment input button together from one Boolean value.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.DanMuLayoutV2
import com.opensource.svgaplayer.SVGAImageView

/**
 * 弹幕显示状态监听器
 * 处理弹幕显示状态变化
 */
internal class DanmakuVisibilityObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        // True maps to VISIBLE and false to GONE, so hidden views take no layout space, and both
        // views always end in the same state.
        fragment.requireView().findViewById<DanMuLayoutV2>(R.id.danmakuView).visibility =
            if (value) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<SVGAImageView>(R.id.btnCommentInput).visibility =
            if (value) View.VISIBLE else View.GONE
    }
}
