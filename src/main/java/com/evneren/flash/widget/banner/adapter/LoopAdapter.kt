/*
 * Presents the wrapped adapter's pages three times over when it has two or more, so a pager can
 * scroll past either end; with 0 or 1 pages the count is unchanged. Positions map back by modulo,
 * e.g. with 4 pages position 9 binds page 1 and takes page 1's view type.
 */
package com.evneren.flash.widget.banner.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 3 loop
 */
internal class LoopAdapter<VH : RecyclerView.ViewHolder>(
    private val originAdapter: RecyclerView.Adapter<VH>
) : RecyclerView.Adapter<VH>() {

    /**
     * Observers are added to both adapters, so notifications sent by the wrapped adapter reach the
     * pager observing this one.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        originAdapter.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        originAdapter.unregisterAdapterDataObserver(observer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return originAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return originAdapter.getItemViewType(position % originAdapter.itemCount)
    }

    override fun getItemCount(): Int {
        val raw = originAdapter.itemCount
        return if (raw > 1) raw * 3 else raw
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        originAdapter.onBindViewHolder(holder, position % originAdapter.itemCount)
    }
}
