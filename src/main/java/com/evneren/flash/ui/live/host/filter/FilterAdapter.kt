/*
 * A RecyclerView adapter that lists the entries of FilterConfig.filters and keeps one
 * selectedPosition. onCreateViewHolder wires each holder's click listener and child views once,
 * and onBindViewHolder stores the row position in the item view's tag. onClick reads that tag
 * back, decodes the matching filterDataIds drawable into a Bitmap, or passes null for an id of 0,
 * and hands it to itemClickCallback with the position. It then marks that row as selected.
 */
package com.evneren.flash.ui.live.host.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R

class FilterAdapter(private val context: Context, private val layoutResId: Int, private val itemClickCallback: (Bitmap?, Int) -> Unit) : RecyclerView.Adapter<FilterViewHolder>(), View.OnClickListener {
    var selectedPosition: Int = 0
    private val inflater = LayoutInflater.from(context)
    @IdRes private val textId = R.id.filterName
    @IdRes private val imageId = R.id.filterPreviewImage

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(inflater.inflate(layoutResId, parent, false)).apply {
            itemView.setOnClickListener(this@FilterAdapter)
            textView = itemView.findViewById(textId)
            imageView = itemView.findViewById(imageId)
        }
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val item = FilterConfig.filters[position]
        holder.textView.text = item.first
        holder.imageView.setImageResource(item.second)
        // onClick recovers the position from this tag, so it must stay an Int.
        holder.itemView.tag = position
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount(): Int {
        return FilterConfig.filters.size
    }

    override fun onClick(v: View?) {
        // A view with no tag, or a non-Int tag, is ignored.
        val position = v?.tag as? Int ?: return
        val dataId = FilterConfig.filterDataIds[position]
        // Position 0 has data id 0, so choosing the original image gives the callback a null
        // bitmap.
        val dataBitmap = if (dataId != 0) {
            BitmapFactory.decodeResource(context.resources, dataId)
        } else {
            null
        }
        // The callback runs before the selection changes, so it still sees the previous
        // selectedPosition.
        itemClickCallback(dataBitmap, position)
        selectPosition(position)
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row so that the previously selected row loses isSelected.
        notifyDataSetChanged()
    }
}
