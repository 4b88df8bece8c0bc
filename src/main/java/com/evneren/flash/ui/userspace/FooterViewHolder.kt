/*
 * Holds the footer's title view and, inside a flexbox list, lets the title grow to fill its row.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.evneren.flash.R

internal class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.textView)
    init {
        val layoutParams = titleView.layoutParams
        // Other layout managers' params are left untouched, so plain lists work too.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1f
        }
    }
}
