/*
 * Hands each ReleaseContentData value directly to the fragment's showReleaseContent, with no
 * checks.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.ReleaseContentData

/** 发布内容观察者 */
internal class ReleaseContentObserver(private val fragment: ReadFragment) : Observer<ReleaseContentData> {
    override fun onChanged(t: ReleaseContentData) { fragment.showReleaseContent(t) }
}
