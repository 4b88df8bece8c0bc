/*
 * Binds UserTag items for the recommended list's MultiTypeAdapter. Each item's text view carries
 * its UserTag, shares a single click listener, and is marked selected when the tag is in
 * selectedTags.
 */
package com.evneren.flash.ui.profile.tag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.model.UserTag
import com.drakeet.multitype.ItemViewBinder

class UserTagAdapter(private val itemClickListener: View.OnClickListener):ItemViewBinder<UserTag, TagViewHolder>(){

    /**
     * Filled by the activity on each tags emission. It is only read while binding, so changes show
     * after notifyDataSetChanged.
     */
    internal val selectedTags = mutableSetOf<UserTag>()

    override fun onBindViewHolder(holder: TagViewHolder, item: UserTag) {
        val tag = item
        holder.itemView.findViewById<TextView>(R.id.tagTextView).apply {
            setText(tag.title)
            // The shared click listener reads this tag back to know which item was tapped.
            setTag(tag)
            isSelected = selectedTags.contains(tag)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TagViewHolder {
        return inflater.inflate(R.layout.view_user_tag, parent, false)
            .let(::TagViewHolder).apply {
                // Attached once per view holder; rebinding only swaps the tag.
                itemView.findViewById<TextView>(R.id.tagTextView).setOnClickListener(itemClickListener)
            }
    }
}
