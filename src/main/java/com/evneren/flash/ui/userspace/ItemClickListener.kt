/*
 * Forwards a cell click to the adapter's onItemClick, passing the FeedData stored in the view's
 * tag.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.evneren.flash.model.feed.FeedData

internal class ItemClickListener(private val adapter: FeedAdapter) : View.OnClickListener{
    override fun onClick(v: View?) {
        adapter.onItemClick(v?.tag as FeedData)
    }

}
