/*
 * Hosts a scene's action views in two tiers. The outer frame holds backgrounds below and picture
 * actions above a centered 750x1334 ActionZIndexLayout, which takes every other action and is
 * scaled to the frame width.
 */
package com.fenvezo.player.render.view.scene

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.BackgroundView
import com.fenvezo.player.effect.PicActionView

class ActionLayer(context: Context) : FrameLayout(context) {

    private val content = ActionZIndexLayout(context)

    init {
        super.addView(content, LayoutParams(750, 1334).also {
            it.gravity = Gravity.CENTER
        })
    }

    fun addAction(actionView: ActionView) {
        when (actionView) {
            is BackgroundView -> {
                // Index 0 puts it beneath the content layer and any earlier backgrounds.
                super.addView(actionView, 0)
            }
            is PicActionView -> {
                super.addView(actionView)
            }
            else -> {
                content.addView(actionView)
            }
        }
    }

    fun reset() {
        removeAllViews()
        content.removeAllViews()

        // removeAllViews detached content, so it must be re-added; it keeps the centered 750x1334
        // params it already carries.
        super.addView(content)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A 1080-pixel-wide frame gives 1080/750 = 1.44 on both axes.
        val f = w / 750f
        content.scaleX = f
        content.scaleY = f
    }
}
