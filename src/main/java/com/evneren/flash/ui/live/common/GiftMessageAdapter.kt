/*
 * Binds one gift message row with the sender name, the prebuilt content text, an avatar, a gift
 * icon and an animated count. onCreateViewHolder inflates the row into a GiftMessageViewHolder.
 * onBindViewHolder casts the holder and item and fills each view. onViewDetachedFromWindow sets
 * the count view back to zero, so the next bind animates from zero.
 */
package com.evneren.flash.ui.live.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.live.GiftMessage
import kotlinx.android.synthetic.main.view_live_msg_gift.*
import me.drakeet.multitype.ItemViewBinder
import kotlin.math.abs
import kotlin.math.min

class GiftMessageAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        holder as GiftMessageViewHolder
        item as GiftMessage

        holder.senderUserName.text = item.user?.nickname ?: ""
        // Text is shown only when tag2 already holds a CharSequence; any other value sets null
        // text.
        holder.content.text = item.tag2 as? CharSequence

        val avatarUrl = ResourceLoader.avatarUrl(item.user?.avatar)
        val avatarView = holder.userAvatar
        // The avatar loads at the view's layout size, center-cropped and rounded, with the default
        // avatar shown while loading and on error.
        Glide.with(avatarView)
            .load(ResourceLoader.thumbnailUrl(avatarUrl, avatarView.layoutParams.width, avatarView.layoutParams.height))
            .transform(CenterCrop(), RoundedCornersTransformation(-1))
            .placeholder(R.drawable.img_avatar)
            .error(R.drawable.img_avatar)
            .into(avatarView)

        val image = item.data.image
        // A null or blank image skips the load and clears whatever a recycled icon view showed
        // before.
        if (!image.isNullOrBlank()) {
            val iconView = holder.msgGiftIconView
            Glide.with(iconView)
                .load(
                    ResourceLoader.thumbnailUrl(
                        ResourceLoader.giftIconUrl(image),
                        iconView.layoutParams.width,
                        iconView.layoutParams.height
                    )
                )
                .into(iconView)
        } else {
            Glide.with(holder.msgGiftIconView).clear(holder.msgGiftIconView)
        }
        holder.giftClickCountView.let { numView ->
            val amount = item.data.amount?.toIntOrNull() ?: 1
            // A missing or non-numeric amount counts as 1; zero or a negative amount hides the
            // count and skips the animation.
            numView.isVisible = amount > 0
            numView.imageTransformer = null
            // Duration is taken from the count shown before the reset below, at 100 ms per step
            // capped at 20 steps: going from 0 to 5 gives 500 ms and from 0 to 30 gives 2000 ms.
            val duration = (min(abs(amount - numView.number), 20)) * 100L
            if (amount > 0) {
                numView.number = 0
                numView.showNumber(amount, duration)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_live_msg_gift, parent, false)
        return GiftMessageViewHolder(view)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as GiftMessageViewHolder
        holder.giftClickCountView?.number = 0
        super.onViewDetachedFromWindow(holder)
    }
}
