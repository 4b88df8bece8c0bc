/*
 * Binds an image message row: the sender's nickname, faded while the adapter is dimmed, and a
 * thumbnail of the message content loaded into giftIcon.
 */
package com.evneren.flash.ui.live.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.live.ImageMessage
import kotlinx.android.synthetic.main.view_live_image_message_item.*

class ImageMessageAdapter : BaseLiveMessageAdapter<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        holder as ImageMessageViewHolder
        item as ImageMessage

        holder.userName.text = item.user?.nickname

        // Both branches set alpha, because a recycled row keeps the alpha from its last bind.
        if (dimmed) {
            holder.userName.alpha = 0.6f
        } else {
            holder.userName.alpha = 1f
        }
        val width = holder.imageView.layoutParams.width
        // The thumbnail is requested as a square sized by imageView's layout width, and null
        // content is passed as an empty string.
        val url = ResourceLoader.thumbnailUrl(item.data.content ?: "", width, width)
        Glide.with(holder.giftIcon)
            .load(url)
            .error(R.drawable.ic_loading_error)
            .placeholder(R.drawable.ic_placeholder)
            .into(holder.giftIcon)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_live_image_message_item, parent, false)
        return ImageMessageViewHolder(view)
    }
}
