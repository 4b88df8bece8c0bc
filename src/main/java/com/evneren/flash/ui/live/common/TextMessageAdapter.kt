/*
 * Binds the feed text that BaseLiveMessageViewModel built into a message's tag to one row, and
 * picks its colour.
 */
package com.evneren.flash.ui.live.common

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.live.Message
import kotlinx.android.synthetic.main.view_live_text_message_item.*

internal class TextMessageAdapter : BaseLiveMessageAdapter<Any, RecyclerView.ViewHolder>() {
    // The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_live_text_message_item, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        with(holder as MessageViewHolder) {
            val message = item as Message
            // The tag is null for types that buildMessageText skips, so those rows show empty
            // text.
            val text = message.tag as? CharSequence
            content.text = text
            content.setTextColor(
                if (!this@TextMessageAdapter.dimmed) {
                    // When not dimmed, only messages of type "text" are plain white; other types
                    // use the translucent white. Dimmed rows are always white.
                    if (message.type != "text") LiveColors.translucentWhite else Color.WHITE
                } else {
                    Color.WHITE
                }
            )
        }
    }
}
