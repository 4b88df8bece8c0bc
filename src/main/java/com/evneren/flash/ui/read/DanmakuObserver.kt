/*
 * Appends every item of each emitted list to the danmaku view in list order; an empty list adds
 * nothing.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.DanmuData
import com.evneren.flash.widget.DanMuLayoutV2

/** 弹幕观察者 */
internal class DanmakuObserver(private val fragment: ReadFragment) : Observer<List<DanmuData>> {
    override fun onChanged(t: List<DanmuData>) {
        // Earlier items are never cleared here, and the view is looked up again for each item.
        for (danmaku in t) {
            fragment.requireView().findViewById<DanMuLayoutV2>(R.id.danmakuView).addItem(danmaku)
        }
    }
}
