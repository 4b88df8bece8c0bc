package com.evneren.flash.ui.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class AdViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private var viewCache: HashMap<Int, View?>? = null

    // Caches child views by id so repeated lookups skip the view tree search.
    fun findViewById(id: Int): View? {
        // The cache map is created lazily on the first lookup.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A miss is stored as null, so lookups for ids that are not found search the tree again
        // every time.
        if (view == null) {
            view = containerView.findViewById(id)
            cache[id] = view
        }
        return view
    }
}
