/*
 * Overlays subtitles on a half-transparent black dim layer. Child order sets stacking:
 * subtitleContainer is added first, below the dim view, and the subtitleView column is added last,
 * above it. The column fills the overlay inside 40dp margins and spaces its items by 20dp; the two
 * setters override the top and bottom margins in pixels.
 */
package com.fenvezo.player.render.view.scene

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.fenvezo.player.flash.view.ColumnLayout

class SubtitleOverlay(context: Context): FrameLayout(context) {
    val subtitleContainer = FrameLayout(context)
    val subtitleView = ColumnLayout(context)

    private val dimBackground = View(context)

    init {
        addView(subtitleContainer)
        addView(dimBackground)
        // The alpha byte 0x7f is about half opacity over black.
        dimBackground.setBackgroundColor(0x7f000000)

        (subtitleContainer.layoutParams as LayoutParams).gravity = Gravity.CENTER

        // At density 3 this is 60 pixels, and the margins below are 120.
        subtitleView.itemSpace = (resources.displayMetrics.density * 20).toInt()

        addView(subtitleView, LayoutParams(-1, -1).also {
            val margin = (resources.displayMetrics.density * 40).toInt()
            it.topMargin = margin
            it.rightMargin = margin
            it.leftMargin = margin
            it.bottomMargin = margin
        })
    }

    /**
     * This only edits the layout params, so the new margin shows on the next layout pass.
     */
    fun setSubtitleTopMargin(m: Int) {
        (subtitleView.layoutParams as MarginLayoutParams).topMargin = m
    }

    fun setSubtitleBottomMargin(m: Int) {
        (subtitleView.layoutParams as MarginLayoutParams).bottomMargin = m
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
