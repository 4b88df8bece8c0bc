/*
 * Places up to four decorative views in the corners of a FrameLayout from a LiveTheme, keyed by
 * the strings lb, lt, rb and rt. Items of type svga are shown with an SVGAImageView, and every
 * other item with a plain ImageView loaded by Glide. An existing corner view is reused when its
 * kind still fits. childViews records which child occupies each corner, and every add or remove
 * goes through addChild and removeChild, so the map and the view hierarchy stay in step.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evneren.flash.model.live.LiveTheme
import com.evneren.flash.model.live.LiveThemeItem
import com.opensource.svgaplayer.SVGAImageView

class ThemeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val childViews = mutableMapOf<String, View>()
    private val screenWidth = resources.displayMetrics.widthPixels
    // Theme item sizes are given for a 750px wide design
    private val scale = screenWidth / 750f

    fun setTheme(theme: LiveTheme?) {
        if (theme == null) {
            // The keys are copied first because removeChild removes entries from the map during
            // the loop.
            childViews.keys.toList().forEach { removeChild(it) }
            return
        }

        // Each corner is handled on its own, so a theme missing one corner clears only that
        // corner.
        applyItem("lb", theme.leftBottom)
        applyItem("lt", theme.leftTop)
        applyItem("rb", theme.rightBottom)
        applyItem("rt", theme.rightTop)
    }

    private fun applyItem(position: String, themeItem: LiveThemeItem?) {
        val view = childViews[position]
        val themeItemData = themeItem?.url
        // A missing item or url empties the corner instead of leaving the previous theme's view
        // there.
        if (themeItem == null || themeItemData == null) {
            removeChild(position)
            return
        }

        if (themeItem.type == "svga") {
            val svgaImageView =
                (if (view is SVGAImageView) view else {
                    removeChild(position)
                    createSvgaView()
                })
            // A newly created view has no layout params, so fresh FrameLayout params with the
            // corner gravity are built. A reused view keeps its gravity and only gets the new
            // scaled size.
            val params = (svgaImageView.layoutParams ?: LayoutParams(
                0, 0, gravityFor(position)
            )).apply {
                width = (scale * themeItem.width).toInt()
                height = (scale * themeItem.height).toInt()
            }
            svgaImageView.load(themeItemData, true, null)
            svgaImageView.layoutParams = params
            addChild(position, svgaImageView)
        } else {
            val imageView =
                (if (view != null && view !is SVGAImageView) view as ImageView else {
                    removeChild(position)
                    createImageView()
                }).apply {
                    layoutParams = (layoutParams ?: LayoutParams(
                        0, 0, gravityFor(position)
                    )).apply {
                        width = (scale * themeItem.width).toInt()
                        height = (scale * themeItem.height).toInt()
                    }
                }
            Glide.with(context).load(themeItemData).into(imageView)
            addChild(position, imageView)
        }
    }

    private fun gravityFor(position: String): Int {
        return when (position) {
            "lb" -> Gravity.LEFT or Gravity.BOTTOM
            "lt" -> Gravity.LEFT or Gravity.TOP
            "rb" -> Gravity.RIGHT or Gravity.BOTTOM
            "rt" -> Gravity.RIGHT or Gravity.TOP
            else -> Gravity.NO_GRAVITY
        }
    }

    private fun createImageView(): ImageView {
        return ImageView(context)
    }

    private fun createSvgaView(): SVGAImageView {
        return SVGAImageView(context)
    }

    /**
     * Removing first detaches a reused view before addView, which throws for a view that already
     * has a parent. It also keeps exactly one view per corner.
     */
    private fun addChild(position: String, view: View) {
        removeChild(position)
        childViews[position] = view
        addView(view)
    }

    private fun removeChild(position: String) {
        val child = childViews.remove(position)
        if (child != null) {
            removeView(child)
        }
    }
}
