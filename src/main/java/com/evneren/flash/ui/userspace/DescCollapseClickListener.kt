/*
 * Handles a tap on the description area by passing null as the current status of the expandable
 * signature text.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.evneren.flash.R

internal class DescCollapseClickListener(private val observer: UserSpaceStateObserver) : View.OnClickListener {
    override fun onClick(view: View?) {
        observer.fragment.requireView().findViewById<ExpandableTextView>(R.id.userDescView).setCurrStatus(null)
    }
}
