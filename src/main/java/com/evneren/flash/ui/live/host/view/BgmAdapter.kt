/*
 * Binds background music entries for a MultiType list and keeps one selected entry. A row click
 * reads the entry from the row's tag and marks it selected. It then rebinds all rows so only the
 * matching row shows as selected, and hands the entry to onSelectListener. When darkTheme is true,
 * each row gets the dark background and primary text color as it is created.
 */
package com.evneren.flash.ui.live.host.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.model.creation.BackgroundMusicData
import me.drakeet.multitype.ItemViewBinder

internal class BgmAdapter(private val darkTheme: Boolean,
                          private val onSelectListener: (data: BackgroundMusicData) -> Unit) :
    ItemViewBinder<BackgroundMusicData, BgmViewHolder>(),
    View.OnClickListener {

    private var selectedItem: BackgroundMusicData? = null

    override fun onBindViewHolder(holder: BgmViewHolder, item: BackgroundMusicData) {
        holder.findCachedView<TextView>(R.id.bgmNameView).text = item.title
        // Entries with a musicId of zero or below show the icon in its disabled state.
        holder.findCachedView<ImageView>(R.id.bgmIconView).isEnabled = item.musicId > 0
        // Selection is matched by musicId rather than by object, so an entry with the same id from
        // a new list still shows as selected.
        holder.itemView.isSelected = null != selectedItem && selectedItem!!.musicId == item.musicId
        holder.itemView.tag = item
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BgmViewHolder {
        val inflate = inflater.inflate(R.layout.view_live_bgm_item, parent, false)
        inflate.setOnClickListener(this)
        return BgmViewHolder(inflate).also { viewHolder ->
            if (darkTheme) {
                viewHolder.findCachedView<TextView>(R.id.bgmNameView)
                    .setTextColor(androidx.core.content.res.ResourcesCompat.getColor(parent.resources, R.color.text_primary, null))
                inflate.setBackgroundResource(R.drawable.bg_live_bgm_dark_item)
            }
        }
    }

    override fun onClick(v: View?) {
        (v?.tag as? BackgroundMusicData)?.let { selectItem(it); onSelectListener(it) }
    }

    fun selectItem(item: BackgroundMusicData?) {
        this.selectedItem = item
        try {
            // Rebinds every row so the old selection clears; any exception thrown here is caught
            // and ignored, and selectedItem stays updated.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
}
