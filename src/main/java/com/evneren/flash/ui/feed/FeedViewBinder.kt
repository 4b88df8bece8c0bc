/*
 * Binds feed items into recycled card views for a RecyclerView list. onCreateViewHolder inflates
 * the card and attaches one click listener, and onBindViewHolder fills in the title, type icons,
 * live or block styling, cover image and tags. FeedItemViewHolder holds per-card state: a lazily
 * filled view-id cache, pixel paddings, the image transform and the bound FeedData. Bind writes
 * this state, and the click listener reads it back through the item view's tag. Because holders
 * are reused, every bind resets each view it touches in both branches rather than relying on
 * layout defaults.
 */
package com.evneren.flash.ui.feed

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.getCroppedImageUrl
import com.evneren.flash.utils.formatCount
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.extensions.LayoutContainer
import kotlin.math.roundToInt

class FeedViewBinder(
        cateId: String,
        viewType: Int,
        onItemClick: ((FeedData) -> Unit)?
    ): AbstractFeedAdapter<FeedViewBinder.FeedItemViewHolder>(cateId, viewType, onItemClick) {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FeedItemViewHolder {
            // The radius is scaled by density and truncated to whole pixels by toInt. At density
            // 3.0 it is 15px, and at 2.75 it is 13.75, which becomes 13px. It rounds the corners
            // of the cover image.
            val cornerRadius = parent.resources.displayMetrics.density*5f
            val view = inflater.inflate(R.layout.view_feed_item_195, parent, false)
            val holder = FeedItemViewHolder(view, cateId, viewType, cornerRadius.toInt())
            // There is one listener per holder. It finds the bound item at click time through the
            // tag set in onBindViewHolder, so it never holds on to an item from an earlier bind.
            holder.itemView.setOnClickListener(this.FeedItemClickListener())
            return holder
        }

        override fun onBindViewHolder(holder: FeedItemViewHolder, item: FeedData) {
            // The click listener casts this tag back to FeedItemViewHolder, so it must be set
            // before any click can arrive.
            holder.itemView.tag = holder
            // onItemClick fires only on the first bind of a given FeedData object. The isShown
            // flag stays on the item, so rebinding it after scrolling does not fire the callback
            // again.
            if(!item.isShown){
                onItemClick?.invoke(item)
                item.isShown = true
            }
             holder.feedData = item

            val imageView = holder.findViewById(R.id.imageView) as ImageView
            val titleView = holder.findViewById(R.id.titleView) as TextView
            // A null or blank title falls back to content. If both are blank, the title view is
            // hidden by the next step.
            if (item.title?.isNotBlank() == true) {
                titleView.text = item.title
            } else {
                titleView.text = item.content
            }

            titleView.visibility = if(titleView.text.isNullOrBlank()) View.GONE else View.VISIBLE
            // Video plus the multi-image flag gives the newer (_195) video icon, and video alone
            // gives the older icon. The flag alone gives the long-image icon. 0 means no icon.
            val videoIcon = when {
                item.isVideo -> {
                    if (item.isMultiImageIcon == 1) {
                        R.drawable.ic_feed_item_video_195
                    } else {
                        R.drawable.ic_home_video
                    }
                }
                item.isMultiImageIcon == 1 -> R.drawable.ic_feed_item_long_img_195
                else -> 0
            }
            val iconImage = holder.findViewById(R.id.typeIconImage) as ImageView
            val iconImageOld = holder.findViewById(R.id.typeIconImageOld) as ImageView
            // The flag also picks which of the two icon views shows the icon. The other view gets
            // resource 0, which clears an icon left over from a recycled bind. For example, a
            // video without the flag shows ic_home_video in typeIconImageOld.
            if(item.isMultiImageIcon == 1){
                iconImage.setImageResource(videoIcon)
                iconImageOld.setImageResource(0)
            }else{
                iconImageOld.setImageResource(videoIcon)
                iconImage.setImageResource(0)
            }

            val h5Flag = holder.findViewById(R.id.h5FlagView) as TextView
            val heightView = holder.findViewById(R.id.liveHotTextView) as TextView
            val liveStatusView = holder.findViewById(R.id.liveStatusView) as LinearLayout
            val liveStatusSVGAView = holder.findViewById(R.id.liveStatusSVGAView) as SVGAImageView
            val anchorAvatarView = holder.findViewById(R.id.anchorAvatarView) as ImageView
            val anchorNameView = holder.findViewById(R.id.userNameView) as TextView
            val tagsLayout = holder.findViewById(R.id.feedTagsLayout) as LinearLayout
            // type 15: live item with animated badge and anchor info
            if(item.type == 15){
                h5Flag.visibility = View.GONE
                heightView.text = item.likedCount.formatCount()
                liveStatusView.visibility = View.VISIBLE
                liveStatusSVGAView.apply {
                    load("svga/feed_live_flag.svga", true, null)
                    startAnimation()
                }
                holder.itemView.setBackgroundResource(R.drawable.bg_feed_item_b_live)
                // Padding and background are set in every branch because a recycled holder keeps
                // whatever values the last bind left.
                imageView.setPadding(holder.livePaddingPx, holder.livePaddingPx, holder.livePaddingPx, holder.livePaddingPx)
                anchorAvatarView.visibility = View.VISIBLE
                anchorNameView.visibility = View.VISIBLE
                val userInfo = item.userInfo
                anchorNameView.text = userInfo?.nickname
                val avatarUrl = userInfo?.avatar ?: ""
                val layoutParams = anchorAvatarView.layoutParams
                // The avatar is rounded with the holder's density*3 cornerRadius field, not with
                // the cornerRadiusPx passed at creation. If loading fails, img_avatar_no_border is
                // shown.
                Glide.with(anchorAvatarView)
                    .load(avatarUrl)
                    .error(R.drawable.img_avatar_no_border)
                    .placeholder(R.drawable.img_avatar_no_border)
                    .transform(RoundedCornersTransformation(-1, holder.cornerRadius, -1))
                    .into(anchorAvatarView)

            }else{
                // Both stopAnimation calls run, so a holder recycled from a live item stops its
                // badge animation before it is reused for another type.
                liveStatusSVGAView.stopAnimation()
                liveStatusSVGAView.stopAnimation(true)
                liveStatusView.visibility = View.GONE
                anchorAvatarView.setImageResource(0)
                anchorAvatarView.visibility = View.GONE
                anchorNameView.visibility = View.GONE
                // When isBlockContent is 1, the card gets the h5 background, the h5 flag and a
                // paddingPx inset. Any other value gives the plain background with no padding.
                if(item.isBlockContent == 1){
                    imageView.setPadding(holder.paddingPx, holder.paddingPx, holder.paddingPx, holder.paddingPx)
                    holder.itemView.setBackgroundResource(R.drawable.bg_feed_item_b_h5)
                    h5Flag.visibility = View.VISIBLE
                }else{
                    h5Flag.visibility = View.GONE
                    imageView.setPadding(0, 0, 0, 0)
                    holder.itemView.setBackgroundResource(R.drawable.bg_feed_item_b)
                }
            }

            val imageUrl = item.getCroppedImageUrl(holder.imageWidth, holder.verticalPadding)
            var builder = Glide.with(imageView)
                .load(imageUrl)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.list_item_placeholder)
                .error(R.drawable.load_failed_placeholder)
                .override(item.displayWidth, item.displayHeight)
            // The height is displayHeight plus the padding on both sides. With displayHeight 300
            // and verticalPadding 0 it is 300px. The Glide override above uses the same
            // displayWidth and displayHeight as the decode size.
            imageView.layoutParams.height = item.displayHeight + holder.verticalPadding*2
            // contentDescription holds the last URL loaded into this view. The 200ms cross-fade is
            // added only when the URL changes, so rebinding the same image does not fade it in
            // again.
            if (imageUrl != imageView.contentDescription) {
                imageView.contentDescription = imageUrl
                builder = builder.transition(DrawableTransitionOptions.withCrossFade(200))
            }
            // The same MultiTransformation applies to static bitmaps and, through
            // WebpDrawableTransformation, to animated WebP frames. Both therefore get the
            // center-crop and the rounded corners.
            builder.transform(holder.imageTransform)
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(holder.imageTransform)
                )
                .into(imageView)
            val tags = item.tags
            if (!tags.isNullOrBlank()) {
                // Tokens that TextUtils.isDigitsOnly accepts are dropped. For example,
                // "hot,123,new" becomes ["hot", "new"].
                val tagList = tags.split(",").filter {
                    !TextUtils.isDigitsOnly(it)
                }
                if (tagList.isNotEmpty()) {
                    tagsLayout.visibility = View.VISIBLE
                    val childCount = tagsLayout.childCount
                    // The loop runs over the existing tag TextViews, not over the tags. With 3
                    // child views and tags ["hot", "new"], views 0 and 1 show the tags and view 2
                    // is hidden. Tags beyond the child count are never shown.
                    for (index in 0 until childCount) {
                        val tagView = tagsLayout.getChildAt(index) as TextView
                        if (index < tagList.size) {
                            tagView.visibility = View.VISIBLE
                            tagView.text = tagList[index]
                            // The color and background for each index come from the item's
                            // optional arrays. When an array is null or shorter than the tag list,
                            // a fixed color and bg_feed_item_tag are used instead.
                            tagView.setTextColor(item.tagTextColors?.getOrNull(index) ?: 0xFF53381F.toInt())
                            tagView.setBackgroundResource(item.tagBgRes?.getOrNull(index) ?: R.drawable.bg_feed_item_tag)
                        } else {
                            tagView.visibility = View.GONE
                        }
                    }
                } else {
                    tagsLayout.visibility = View.GONE
                }
            } else {
                tagsLayout.visibility = View.GONE
            }

            val bottomLayout = holder.findViewById(R.id.feed_item_bottom_layout) as View
            // The bottom bar is shown only when the tags layout is visible, which means at least
            // one non-numeric tag exists.
            bottomLayout.visibility = if (tagsLayout.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

    private inner class FeedItemClickListener : View.OnClickListener{
        override fun onClick(view: View) {
            // The tag holds this holder because onBindViewHolder sets it. If no FeedData is bound
            // yet, the click is ignored.
            val holder = view.tag as FeedItemViewHolder
            showListener?.invoke(holder.itemView, holder.feedData?: return)
        }
    }

    /**
     * Holds per-card state that is reused across binds. imageWidth comes from the constructor
     * caller and is passed, together with verticalPadding, to getCroppedImageUrl.
     */
    class FeedItemViewHolder(itemView: View, private val cateId: String, val imageWidth: Int, cornerRadiusPx: Int) : AbstractFeedViewHolder(itemView), LayoutContainer{
        private var viewCache: HashMap<Int, View?>? = null
        /**
         * This is the avatar corner radius, density*3 kept as a Float. It is separate from
         * cornerRadiusPx, which rounds the cover image.
         */
        val cornerRadius = itemView.resources.displayMetrics.density*3f
        override val containerView: View?
            get() = itemView

        /**
         * It is added above and below the image height in bind and passed to getCroppedImageUrl.
         * Nothing here changes it from 0.
         */
        var verticalPadding = 0

        override val imageView: ImageView
            get() = findViewById(R.id.imageView) as ImageView

        /**
         * The value is rounded to the nearest pixel. At density 2.75, 3f gives 8.25, which rounds
         * to 8, and 2f below gives 5.5, which rounds to 6.
         */
        val livePaddingPx = (itemView.resources.displayMetrics.density*3f).roundToInt()
        val paddingPx = (itemView.resources.displayMetrics.density*2f).roundToInt()

        private val roundedCorners = RoundedCornersTransformation(cornerRadiusPx, cornerRadiusPx)
        /**
         * Transforms apply in order: CenterCrop first, then rounded corners.
         */
        val imageTransform = MultiTransformation<Bitmap>(
            CenterCrop(), roundedCorners
        )
        /**
         * Written on every bind and read back by the click listener.
         */
        var feedData: FeedData? = null

        // Caches child views by id so repeated lookups skip the view tree search.
        fun findViewById(id: Int): View? {
            // The cache map is created on the first lookup.
            val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
            var view = cache[id]
            // A null entry, whether the id was never looked up or was not found last time,
            // triggers a fresh tree search. Missing ids are therefore searched again on every
            // call.
            if (view == null) {
                val container = containerView ?: return null
                view = container.findViewById(id)
                cache[id] = view
            }
            return view
        }
    }
}
