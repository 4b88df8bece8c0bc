/*
 * Pages the background music list, with each RecyclerView item being a grid that shows one
 * PagedData page. One click listener per grid resolves the tapped track, reports it to
 * onItemSelectedListener and stores it as the selection. setSelectedMusic then pushes that
 * selection to every bound page by rebinding.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.model.creation.BackgroundMusicData
import kotlinx.android.synthetic.main.view_edit_bgm_grid_view.*

class BgmPanelAdapter(context: Context,
                      val onItemSelectedListener: (BackgroundMusicData) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var pages: List<PagedData> = emptyList()
        set(value) {
            field = value
        }

    private val inflater = LayoutInflater.from(context.applicationContext)

    private var selectedMusic: BackgroundMusicData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_edit_bgm_grid_view, parent, false)
        val holder = BgmGridViewHolder(view, inflater)
        holder.bgmGridView.onItemClickListener = ItemClickListener()
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BgmGridViewHolder
        val bgmListAdapter = holder.adapter
        val items = pages[position].list
        // The grid's items are replaced only when the page brings a different list. The selection
        // is copied and redrawn on every bind, so a changed selection reaches pages that keep
        // their items.
        if (bgmListAdapter.items != items) {
            bgmListAdapter.items = items
            bgmListAdapter.notifyDataSetChanged()
        }
        bgmListAdapter.selectedMusic = selectedMusic
        bgmListAdapter.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    fun setSelectedMusic(data: BackgroundMusicData?) {
        selectedMusic = data
        notifyDataSetChanged()
    }

    private inner class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            try {
                val adapter = parent.adapter as BgmListAdapter
                val item = adapter.getItemAt(position)
                onItemSelectedListener(item)
                // The callback runs before the selection is stored and the pages are rebound; a
                // throw from either is logged instead of propagating.
                setSelectedMusic(item)
            } catch (t: Throwable) {
                Logger.reportError("BackgroundMusicPanel", "onItemClick", t)
            }
        }
    }
}
