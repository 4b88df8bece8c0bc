/*
 * Binds a text gift row: the prebuilt tag text, a text color picked by the dimmed flag, and the
 * gift's title image as a square thumbnail.
 */
package com.evneren.flash.ui.live.common

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.live.GiftMessage
import kotlinx.android.synthetic.main.view_live_text_message_gift_item.*

class TextGiftAdapter : BaseLiveMessageAdapter<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        holder as TextGiftViewHolder
        item as GiftMessage

        // A tag that is not a CharSequence sets null text.
        holder.giftContent.text = item.tag as? CharSequence
        // The color is set on every bind so recycled rows don't keep an old one; dimmed gives
        // solid white and otherwise translucent white.
        holder.giftContent.setTextColor(
            if (dimmed) Color.WHITE else LiveColors.translucentWhite
        )

        val width = holder.giftIcon.layoutParams.width
        // The square size comes from giftIcon's layout width; a null titleImage becomes an empty
        // string.
        val url = ResourceLoader.thumbnailUrl(item.data.titleImage ?: "", width, width)
        Glide.with(holder.giftIcon).load(url).into(holder.giftIcon)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_live_text_message_gift_item, parent, false)
        return TextGiftViewHolder(view)
    }
}
