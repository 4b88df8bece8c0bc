/*
 * Holds one gift page: the inflated grid view and a GiftListAdapter that is created once per
 * holder and attached to the grid in init, so rebinding only swaps data.
 */
package com.evneren.flash.ui.live.guest

import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import kotlinx.android.extensions.LayoutContainer

/**
 * 礼物列表页面
 */
internal class GiftPageViewHolder(override val containerView: View, private val inflater: LayoutInflater) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    val adapter: GiftListAdapter = GiftListAdapter(inflater)

    init {
        containerView.findViewById<GridView>(R.id.giftGridView).adapter = adapter
    }
}
