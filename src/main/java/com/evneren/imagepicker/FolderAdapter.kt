/*
 * Backs a list of folders with an extra "all images" row at position 0, so row n shows
 * folders[n-1]. Rows are recycled through a ViewHolder stored in the view's tag. Callers fill
 * folders and set selectedIndex and selectedTotal; those values are read only when rows are bound,
 * and the adapter itself never calls notifyDataSetChanged.
 */
package com.evneren.imagepicker

import com.evneren.flash.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class FolderAdapter(private val context: Context, private val imageConfig: ImageSelectorConfig) : BaseAdapter() {

    val folders = arrayListOf<Folder>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A row position, not a folder index; 0 is the all-images row.
     */
    var selectedIndex = 0
    /**
     * Shown as the badge on row 0 when showCount is set.
     */
    var selectedTotal = 0

    override fun getItem(position: Int): Any? {
        return getFolder(position)
    }

    /**
     * Sums the image list sizes of all folders; e.g. folders holding 3 and 5 images give 8.
     */
    private fun getTotalImageCount(): Int {
        var count = 0
        for (folder in folders) {
            count += folder.images.size
        }
        return count
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The extra row means an empty folder list still gives a count of 1.
     */
    override fun getCount() = folders.size + 1

    private fun getFolder(position: Int): Folder? {
        // Position 0 maps to null; e.g. position 2 returns folders[1].
        return if (position == 0) null else folders[position - 1]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.imageselector_item_folder, parent, false)
            holder = ViewHolder(view)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        if (position == 0) { //全部图片
            holder.name.setText(R.string.all_folder)
            holder.count.text = "${getTotalImageCount()}${context.resources.getText(R.string.sheet)}"
            // Row 0 uses the cover of the first folder; with no folders no cover is loaded.
            if (folders.size > 0) {
                val folder = folders[0]
                imageConfig.imageLoader
                        .load(context, folder.cover.path, holder.cover)
            }
            // Badge visibility changes only when showCount is set; otherwise it keeps whatever the
            // inflated or recycled row had.
            if (imageConfig.showCount) {
                holder.badge.text = selectedTotal.toString()
                if (selectedTotal > 0) {
                    holder.badge.visibility = View.VISIBLE
                } else {
                    holder.badge.visibility = View.GONE
                }
            }
        } else {
            val folder = getFolder(position)!!
            holder.name.text = folder.name
            holder.count.text = "${folder.images.size}${context.resources.getText(R.string.sheet)}"
            imageConfig.imageLoader.load(context, folder.cover.path, holder.cover)
            // The badge text is set even when showCount is off; only its visibility depends on the
            // flag.
            holder.badge.text = folder.count.toString()
            if (imageConfig.showCount) {
                if (folder.count > 0) {
                    holder.badge.visibility = View.VISIBLE
                } else {
                    holder.badge.visibility = View.GONE
                }
            }
        }
        // Both the selected state and the indicator are set on every bind, so a recycled row does
        // not keep another row's highlight.
        view.isSelected = selectedIndex == position
        if (selectedIndex == position) {
            holder.indicator.visibility = View.VISIBLE
        } else {
            holder.indicator.visibility = View.INVISIBLE
        }
        return view
    }

    /**
     * Caches the row's child views. The init block stores the holder in the row's tag, which
     * getView reads back when the row is reused.
     */
    inner class ViewHolder(itemView: View) {
        val cover: ImageView = itemView.findViewById(R.id.folder_image)
        val name: TextView = itemView.findViewById(R.id.folder_name_text)
        val count: TextView = itemView.findViewById(R.id.image_num_text)
        val indicator: View = itemView.findViewById(R.id.indicator)
        val badge: TextView = itemView.findViewById(R.id.count)

        init {
            itemView.tag = this
        }
    }

    companion object {

        private const val TAG = "FolderAdapter"
    }

}
