/*
 * Turns each PicResAction into a 750 × 1334 FlashContainer holding one FlashView per entity. The
 * container is scaled to cover the view and gets the play time on every tick.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.FlashContainer
import com.fenvezo.player.flash.view.FlashView
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.PicResAction

class PicActionView(context: Context) : ActionView(context) {

    private val flashGroup: FlashContainer = FlashContainer(context)

    init {
        addView(flashGroup, 750, 1334)
        (flashGroup.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = Gravity.CENTER
        }
    }

    override val actionType: ActionType get() {
        return ActionType.Pic
    }

    override fun onDataChanged(data: BaseAction?) {
        super.onDataChanged(data)

        // Other action types leave the existing FlashViews in place.
        val picData = data as? PicResAction ?: return

        // Cleared first so a new action replaces the old views instead of adding to them; null
        // entities leave the container empty.
        flashGroup.removeAllViews()
        picData.entities?.forEach {
            flashGroup.addView(FlashView(context).apply {
                setData(it)
            })
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: 720 × 1280 gives max(0.96, 0.9595) = 0.96, covering the view and overflowing
        // one axis.
        val scale = Math.max(w / 750f, h / 1334f)
        flashGroup.scaleX = scale
        flashGroup.scaleY = scale
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)

        flashGroup.currentPlayTime = time
    }
}
