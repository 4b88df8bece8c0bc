/*
 * Wraps a background music row and caches findViewById results by view id, so repeated binds do
 * not search the row again. A lookup that finds nothing is not cached and is retried on every
 * call.
 */
package com.evneren.flash.ui.live.host.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class BgmViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private var viewCache: HashMap<Int, View?>? = null

    fun <T : View?> findCachedView(viewId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = containerView.findViewById(viewId)
            viewCache!![viewId] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
