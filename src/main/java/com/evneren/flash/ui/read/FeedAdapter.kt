/*
 * Binds FeedData cards in a MultiType list. Each card gets a title, a cropped cover image and, in
 * layouts that have one, a blurred background. The image height comes from a per-type aspect ratio
 * in FeedRatios. The first bind of each item reports a show event to BiTracker. The holder's fixed
 * itemWidth drives both the requested crop and the computed height. All cards share one click
 * listener, which reads the bound item from the card's tag.
 */
package com.evneren.flash.ui.read

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import image.transform.BlurTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.getCroppedImageUrl
import com.evneren.flash.ui.read.old.OldReadFragment
import com.evneren.flash.utils.analytics.BiTracker
import com.drakeet.multitype.ItemViewBinder
import kotlin.math.abs
import kotlin.math.roundToInt

internal class FeedAdapter(
        private val onItemClick: View.OnClickListener,
        private val itemWidth: Int,
        private val layoutId: Int
) : ItemViewBinder<FeedData, FeedViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FeedViewHolder {
        return FeedViewHolder(
                inflater.inflate(layoutId, parent, false),
                itemWidth
        ).apply {
            itemView.setOnClickListener(onItemClick)
        }
    }

    override fun onBindViewHolder(holder: FeedViewHolder, item: FeedData) {
        // Items with a null or blank title show their content text instead.
        if (item.title.isNullOrBlank()) {
            holder.titleView.text = item.content
        } else {
            holder.titleView.text = item.title
        }

        // 获取裁剪后的url
        val croppedImageUrl = item.getCroppedImageUrl(holder.itemWidth, 0, FeedRatios.ratios)
        // 内容宽高比例
        val r = FeedRatios.ratios[item.type] ?: 1f
        val type = item.type
        holder.imageView.run {
            when (type) {
                // For types 7 and 9 the image fills exactly only when its own width/height is
                // within 0.01 of the type ratio. For example, 900x1300 gives about 0.692, which
                // matches 9/13, so FIT_XY is used; any other shape gets FIT_CENTER.
                7, 9 -> {
                    val ratio = item.displayWidth.toFloat() / item.displayHeight
                    scaleType =
                            if (abs(r - ratio) < 0.01) ImageView.ScaleType.FIT_XY
                            else ImageView.ScaleType.FIT_CENTER
                }
                else -> {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
        // A 360 px wide card of type 2 (ratio 9/13) gets 360 / 0.692 = 520 px. Types missing from
        // FeedRatios use a ratio of 1, so their cards come out square.
        val itemHeight = (holder.itemWidth / r).roundToInt()
        holder.imageView.layoutParams.height = itemHeight
        Log.d("getCroppedImageUrl", "getCroppedImageUrl========:width=${holder.itemWidth}, height:=${holder.itemView.layoutParams.height }" )
        // The blurred background exists only when the layout contains it. It is sized like the
        // image and loaded from the same cropped URL.
        holder.blurBgView ?.run {
            layoutParams.height = itemHeight
            layoutParams.width = holder.itemWidth
            Glide.with(this)
                    .load(croppedImageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(holder.itemWidth, itemHeight)
                    .transform(BlurTransformation(15, 4))
                    .into(this)
        }

        holder.imageView.let { imageView ->
            Glide.with(imageView)
                    .load(croppedImageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.list_item_placeholder)
                    .error(R.drawable.load_failed_placeholder)
                    .override(
                            item.displayWidth,
                            item.displayHeight
                    )
                    .into(imageView)
        }

        // Shows are tracked only for types present in the BiTracker map. The item's isShown flag
        // stops a rebind from reporting the same card twice.
        if (BiTracker.getFeedTypeMap()[type] != null) {
            if (!item.isShown) {
                item.isShown = true
                BiTracker.getFeedTypeMap()[type]?.let { feedType ->
                    BiTracker.trackPageShowWithParams(
                            "201",
                            "draw",
                            "relevant_recommend_card",
                            OldReadFragment.abTestParams,
                            item.id,
                            item.type.toString(),
                            item.recPackageId ?: ""
                    )

                    BiTracker.trackEvent(
                            "show",
                            feedType,
                            item.id,
                            item.authorId ?: "",
                            (item.tags ?: "").split(","),
                            201
                    )
                }
            }
        }

        holder.itemView.tag = item
    }
}
