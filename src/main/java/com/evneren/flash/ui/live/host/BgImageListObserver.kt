/*
 * Replaces the imageList of the activity's BGImageConfigView with each emitted background image
 * list.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.live.BgImage
import com.evneren.flash.ui.live.host.view.BGImageConfigView

internal class BgImageListObserver(
    private val activity: LiveHostActivity
) : Observer<List<BgImage>> {
    //背景图
    override fun onChanged(dataList: List<BgImage>) {
        // If the view is not found, the list is dropped.
        activity.findViewById<BGImageConfigView>(R.id.bgImageConfigView)?.imageList = dataList
    }
}
