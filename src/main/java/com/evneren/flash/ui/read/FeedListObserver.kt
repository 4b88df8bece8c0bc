/*
 * Hands each emitted list of items unchanged to the fragment's showImageList.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 列表数据观察者 */
internal class FeedListObserver(private val fragment: ReadFragment) : Observer<List<Any>> {
    override fun onChanged(t: List<Any>) { fragment.showImageList(t) }
}
