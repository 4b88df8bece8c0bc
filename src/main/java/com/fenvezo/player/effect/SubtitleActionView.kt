/*
 * Shows a full-width CaptionView whose enter phase lasts as long as the caption text or the voice,
 * whichever is longer, plus 500 ms. It ignores alpha progress and makes the caption visible again
 * when entering starts.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.view.View
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.CaptionView
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import kotlin.math.max

class SubtitleActionView(context: Context) : ActionView(context) {

    private val subtitleView: CaptionView = CaptionView(context)


    fun getText(): CharSequence? {
        return subtitleView.text
    }

    fun setText(message: CharSequence?) {
        subtitleView.setText(message)
        // voiceDuration is read only here, so it must be set before setText to count. Example: a
        // 1200 ms caption and 2000 ms of voice give 2500.
        enterDuration = max(subtitleView.duration, voiceDuration) + 500L
    }

    var color: Int
        get() = subtitleView.textColor
        set(value) {
            subtitleView.textColor = value
        }

    var voiceUrl:String? = null
    var voiceDuration = 0L

    init {
        // 16 density-scaled units: density 3 gives 48 px.
        subtitleView.textSize = resources.displayMetrics.density * 16f
        addView(subtitleView, -1, -2)
    }

    override val actionType: ActionType get() {
        return ActionType.Subtitle
    }

    override fun onDataChanged(data: BaseAction?) {
        super.onDataChanged(data)
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)
        // Zero or negative time is not forwarded, so the caption keeps its previous state.
        if (time > 0)
            subtitleView.setCurrentTime(time)
    }

    override fun applyAlphaProgress(progress: Float) {
        // 字幕不随进度改变透明度
    }

    override fun onEnterStart(time: Long) {
        super.onEnterStart(time)
        // Made opaque and visible at each enter start, whatever state it was left in.
        subtitleView.alpha = 1f
        subtitleView.visibility = View.VISIBLE
    }
}
