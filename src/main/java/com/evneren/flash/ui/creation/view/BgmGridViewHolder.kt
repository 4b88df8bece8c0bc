/*
 * Holds one page of the music panel: a grid whose BgmListAdapter is made with the holder and
 * attached once in init, so rebinding only swaps its data.
 */
package com.evneren.flash.ui.creation.view

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_edit_bgm_grid_view.*

class BgmGridViewHolder(override val containerView: View, private val inflater: LayoutInflater) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    val adapter = BgmListAdapter(inflater)

    init {
        bgmGridView.adapter = adapter
    }
}
