/*
 * Shows the signature text in the expandable view and hides its wrapper when the text is empty.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.evneren.flash.R

/**
 * 用户个性签名处理
 */
internal class DescriptionObserver(private val fragment: UserSpaceFragment) : Observer<String> {

    override fun onChanged(data: String?) {
        // setContent gets an empty string for null, but the !! check below still throws on null.
        fragment.requireView().findViewById<ExpandableTextView>(R.id.userDescView).setContent(data ?: "")
        if (data!!.isEmpty()) {
            fragment.requireView().findViewById<FrameLayout>(R.id.descWrapView).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<FrameLayout>(R.id.descWrapView).visibility = View.VISIBLE
        }
    }
}
