/*
 * Holds one banner row and creates its BannerAdapter. The adapter is attached to the row's
 * BannerView once at construction, so later binds only swap the list.
 */
package com.evneren.flash.ui.feed

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.BannerData
import com.evneren.flash.widget.banner.BannerView

class BannerPagerHolder(
    itemView: View,
    inflater: LayoutInflater,
    listener: View.OnClickListener,
    showListener: (view: View, model: BannerData) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    val adapter = BannerAdapter(inflater, listener, showListener)

    init {
        this.itemView.findViewById<BannerView>(R.id.bannerView).setAdapter(adapter)
    }

}
