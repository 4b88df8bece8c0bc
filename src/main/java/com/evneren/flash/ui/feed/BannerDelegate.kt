/*
 * Binds the whole banner list as one feed row. It inflates the banner container and sets its
 * height from the screen width, less 16 dp, in a 358:236 ratio. It then hands the list to the
 * holder's BannerAdapter.
 */
package com.evneren.flash.ui.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evneren.flash.R
import com.evneren.flash.model.BannerData
import com.drakeet.multitype.ItemViewBinder

class BannerDelegate(
    private val listener: View.OnClickListener,
    private val showListener: (view: View, model: BannerData) -> Unit
) : ItemViewBinder<List<BannerData>, BannerPagerHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerPagerHolder {
        val view = inflater.inflate(R.layout.view_home_banner, parent, false)
        val lp = (view.layoutParams
            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)).apply {
            height = inflater.context.resources.displayMetrics.run {
                ((widthPixels - density * 16f) * 236f / 358f).toInt()
            }
        }
        view.layoutParams = lp
        return BannerPagerHolder(view, inflater, listener, showListener)
    }

    override fun onBindViewHolder(holder: BannerPagerHolder, item: List<BannerData>) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true

        holder.adapter.setBanners(item)
    }

}
