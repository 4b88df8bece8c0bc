/*
 * Supplies the music cells for one grid page from items. It marks the selected track and, for a
 * track that is playing, shows a play animation in place of its icon. getView recycles cells
 * through the BgmItemHolder kept in each view's tag. Callers set items and selectedMusic, then
 * call notifyDataSetChanged to redraw.
 */
package com.evneren.flash.ui.creation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.evneren.flash.R
import com.evneren.flash.model.creation.BackgroundMusicData
import kotlinx.android.synthetic.main.view_edit_bgm_item.*

class BgmListAdapter(private val inflater: LayoutInflater) : BaseAdapter() {

    var items: List<BackgroundMusicData> = emptyList()
        set(value) {
            field = value
        }

    // Set by the panel adapter on each bind and compared with == against each item.
    var selectedMusic: BackgroundMusicData? = null

    override fun getItem(position: Int): Any {
        return getItemAt(position)
    }

    override fun getItemId(position: Int): Long {
        return items[position].musicId.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, reusedView: View?, parent: ViewGroup?): View {
        // A new cell is inflated and tagged with its holder only when no recycled view is given; a
        // recycled view already carries a holder, which the cast below relies on.
        val itemView = if (reusedView == null) {
            val view = inflater.inflate(R.layout.view_edit_bgm_item, parent, false)
            view.tag = BgmItemHolder(view)
            view
        } else {
            reusedView
        }
        val holder = itemView.tag as BgmItemHolder
        val item = getItemAt(position)

        // Without a selection, the "none" entry (musicId 0) counts as selected
        val selected = item == selectedMusic || (selectedMusic == null && item.musicId == 0 )

        holder.bgmIconView.isSelected = selected

        if (item.musicId == 0) {
            holder.bgmIconView.setImageResource(R.drawable.icon_editor_bgm_item_none)
            holder.bgmPlayView.stopAnimation()
            holder.bgmPlayView.visibility = View.GONE
            holder.bgmIconView.visibility = View.VISIBLE
        } else {
            // For a real track, exactly one of the play view and the icon is visible, chosen by
            // isPlaying.
            holder.bgmPlayView.visibility = if(item.isPlaying) View.VISIBLE else View.GONE
            holder.bgmIconView.visibility = if(!item.isPlaying) View.VISIBLE else View.GONE

            holder.bgmIconView.setImageResource(R.drawable.ic_editor_bgm_music_selector)
            if(item.isPlaying) {
                holder.bgmPlayView.startAnimation()
            } else {
                holder.bgmPlayView.stopAnimation()
            }
        }
        holder.bgmTitleView.text = item.title


        return itemView
    }

    fun getItemAt(position: Int): BackgroundMusicData {
        return items[position]
    }
}
