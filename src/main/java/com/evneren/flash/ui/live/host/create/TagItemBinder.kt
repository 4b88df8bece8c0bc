/*
 * Binds user tags into clickable chips for a multitype list. Each chip shows the tag title and
 * carries the tag itself as its view tag, so the shared click listener can tell which tag was hit.
 * A chip is drawn selected when its tag is in selectedTags.
 */
package com.evneren.flash.ui.live.host.create

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.model.UserTag
import me.drakeet.multitype.ItemViewBinder

internal class TagItemBinder(
    val itemCLickListener: View.OnClickListener
): ItemViewBinder<UserTag, TagViewHolder>() {

    /**
     * Replacing this set does not rebind anything; chips show it only when they are bound again.
     */
    var selectedTags: Set<UserTag> = emptySet()

    override fun onBindViewHolder(holder: TagViewHolder, item: UserTag) {
        holder.containerView.findViewById<TextView>(R.id.tagTextView).text = item.title
        holder.containerView.findViewById<TextView>(R.id.tagTextView).tag = item
        holder.containerView.findViewById<TextView>(R.id.tagTextView).setSelected(selectedTags.contains(item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TagViewHolder {
        // The listener is attached once for each holder, not on every bind.
        return TagViewHolder(inflater.inflate(R.layout.view_user_tag, parent, false)).also { viewHolder ->
            viewHolder.containerView.findViewById<TextView>(R.id.tagTextView).setOnClickListener(itemCLickListener)
        }
    }
}
