/*
 * Hands each emitted ReleaseContentData unchanged to the fragment's dispatchContent.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.ReleaseContentData

internal class ReleaseContentObserver(private val fragment: ReadFragment) : Observer<ReleaseContentData> {
    override fun onChanged(value: ReleaseContentData) {
        fragment.dispatchContent(value)
    }
}
