/*
 * Feeds banner pages to the banner pager. Most images load through Glide, cropped and rounded; an
 * address ending in .svga loads into the SVGA view, which is revealed after 2.5 seconds.
 * pendingSvgaShows tracks the delayed reveal per holder, so a rebind cancels the old one before
 * posting a new one. Each banner reports its first display once through onShowListener, guarded by
 * its isShown flag, and every page shares onClickListener.
 */
package com.evneren.flash.ui.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.evneren.flash.R
import com.evneren.flash.model.BannerData
import com.evneren.flash.widget.LaunchAnimateView

class BannerAdapter (
    private val inflater: LayoutInflater,
    private val onClickListener: View.OnClickListener,
    private val onShowListener: (view: View, model: BannerData) -> Unit
) : RecyclerView.Adapter<BannerViewHolder>() {

    private var banners: List<BannerData>? = null
    /**
     * 5 dp in pixels, e.g. 15 px at density 3.
     */
    private val cornerRadius = inflater.context.resources.displayMetrics.density * 5f

    private val pendingSvgaShows = HashMap<BannerViewHolder, Runnable>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(inflater.inflate(R.layout.view_home_banner_image, parent, false))
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Drops a reveal posted for this holder's previous binding, so it cannot act on the new
        // data.
        pendingSvgaShows.remove(holder)?.let { holder.svgaView.removeCallbacks(it) }
        val data = banners?.get(position)
        if (data != null) {
            val itemView = holder.itemView
            val url = data.image
            if (url.isNullOrEmpty()) {
                holder.imageView.setImageResource(0)
            } else {
                val isSvgaUrl = url.endsWith(".svga")
                holder.svgaView.visibility = if (isSvgaUrl) View.VISIBLE else View.GONE
                holder.imageView.visibility = if (isSvgaUrl) View.GONE else View.VISIBLE
                if (isSvgaUrl) {
                    holder.imageView.setImageResource(0)
                    // The SVGA view is visible at once only if LaunchAnimateView.isDismissed; the
                    // same flag is passed to load. Otherwise the view stays hidden until the
                    // delayed runnable runs.
                    holder.svgaView.visibility = if (LaunchAnimateView.isDismissed) View.VISIBLE else View.GONE
                    holder.svgaView.load(url, LaunchAnimateView.isDismissed, null)
                    val showSvga = Runnable {
                        pendingSvgaShows.remove(holder)
                        // Shows and starts the animation only while the image view is hidden, i.e.
                        // the holder still displays an SVGA banner.
                        holder.svgaView.visibility = if (holder.imageView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        if (holder.svgaView.visibility == View.VISIBLE) {
                            holder.svgaView.startAnimation()
                        }
                    }
                    pendingSvgaShows[holder] = showSvga
                    // The runnable is posted on the SVGA view, so removeCallbacks on that view at
                    // rebind can cancel it.
                    holder.svgaView.postDelayed(showSvga, 2500L)
                } else {
                    holder.svgaView.stopAnimation()
                    Glide.with(holder.imageView)
                        .load(url.thumbnailUrl(itemView.resources.displayMetrics.widthPixels, 0))
                        .transform(
                            com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            RoundedCornersTransformation(cornerRadius.toInt())
                        )
                        .into(holder.imageView)
                }
            }
            // Stores the banner on the item view, since one listener instance serves every page.
            itemView.tag = data
            holder.itemView.setOnClickListener(onClickListener)
            // isShown lives on the data, so rebinding or swiping back to a banner does not report
            // it twice.
            if (!data.isShown) {
                data.isShown = true
                onShowListener.invoke(holder.itemView, data)
            }
        }
    }

    override fun getItemCount(): Int = banners?.size ?: 0

    fun setBanners(banners: List<BannerData>?) {
        this.banners = banners
        // Every replacement reloads all pages.
        notifyDataSetChanged()
    }

}
