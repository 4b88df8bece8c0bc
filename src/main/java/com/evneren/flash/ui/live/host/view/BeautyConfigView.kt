/*
 * Turns the user's drags on two seek bars into levels from 0 to 9 and reports them through
 * onConfigChangeListener, with one callback for each bar. The view listens to both bars itself,
 * and onProgressChanged tells them apart by comparing against the cached views.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.evneren.flash.R

class BeautyConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseCachedLayout(context, attrs), SeekBar.OnSeekBarChangeListener {

    interface ConfigChangeListener {
        fun onBeautyLevelChange(level: Int)
        fun onWhitenessLevelChange(level: Int)
    }

    var onConfigChangeListener: ConfigChangeListener? = null

    init {
        inflate(context, R.layout.view_live_beauty_layout, this)
        findCachedView<AppCompatSeekBar>(R.id.beautySeekBar).setOnSeekBarChangeListener(this)
        findCachedView<AppCompatSeekBar>(R.id.whiteSeekBar).setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        seekBar ?: return
        // Progress set from code is ignored, so restoring saved values does not echo back to the
        // listener.
        if (!fromUser) {
            return
        }
        // Scales progress to 0..9 and truncates: with max 100, progress 50 gives 4.5, which
        // becomes 4, and only full progress reaches 9.
        val level = (9F * progress / seekBar.max).toInt()

        when (seekBar) {
            findCachedView<AppCompatSeekBar>(R.id.beautySeekBar) -> { // 美颜
                onConfigChangeListener?.onBeautyLevelChange(level)
            }
            findCachedView<AppCompatSeekBar>(R.id.whiteSeekBar) -> { // 美白
                onConfigChangeListener?.onWhitenessLevelChange(level)
            }
            else -> return
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
