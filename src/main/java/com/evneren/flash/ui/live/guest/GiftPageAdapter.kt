/*
 * Shows gifts split into pages, with one grid per RecyclerView item. Each page's grid is backed by
 * the holder's own GiftListAdapter. A tap in any grid reports the gift to onItemSelectedListener,
 * stores it as the shared selectedGift and rebinds every page. Binding then copies that one
 * selection into each page's grid adapter.
 */
package com.evneren.flash.ui.live.guest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.live.GiftInfo

/**
 * 礼物页面列表
 */
internal class GiftPageAdapter(
    context: Context,
    private val onItemSelectedListener: (View, GiftInfo) -> Unit,
    private val onGiftClickListener: ((GiftInfo) -> Unit)?
) :
    RecyclerView.Adapter<GiftPageViewHolder>() {
    /**
     * A plain var with no setter logic, so after assigning new pages the caller must notify the
     * adapter itself.
     */
    var pages: List<PagedData> = listOf()
    var selectedGift: GiftInfo? = null

    private val inflater = LayoutInflater.from(context.applicationContext)

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftPageViewHolder {
        val holder = GiftPageViewHolder(inflater.inflate(R.layout.view_live_gift_page_gridview, parent, false), inflater)
        holder.containerView.findViewById<GridView>(R.id.giftGridView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The cast holds because GiftPageViewHolder attaches a GiftListAdapter to this
                // same grid when it is created.
                val g = (parent.adapter as GiftListAdapter).getGift(position)
                onItemSelectedListener.invoke(view, g)
                selectedGift = g
                // Rebinds all pages, not just the tapped one, so every grid receives the new
                // selectedGift in onBindViewHolder.
                notifyDataSetChanged()
            }
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: GiftPageViewHolder, position: Int) {
        val gifts = pages[position].list
        viewHolder.adapter.apply {
            // The gift list is replaced and notified only when it differs by equals. The selection
            // below is pushed and notified on every bind regardless.
            if (this.gifts != gifts) {
                this.gifts = gifts
                notifyDataSetChanged()
            }
        }
        viewHolder.adapter.selectedGift = selectedGift
        viewHolder.adapter.notifyDataSetChanged()
        viewHolder.adapter.onGiftShown = onGiftClickListener
    }
}
