/*
 * Forwards each emitted content list unchanged to the fragment's showImageList for display.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class ContentListObserver(private val fragment: ReadFragment) : Observer<List<Any>> {
    override fun onChanged(value: List<Any>) {
        fragment.showImageList(value)
    }
}
