/*
 * A RecyclerView that re-checks after each layout whether its content can scroll up or down, and
 * turns on its vertical fading edge only then, so a list that fits shows no fade.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class FadeEdgeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        setVerticalFadingEdgeEnabled(canScrollVertically(-1) || canScrollVertically(1))
    }
}
