/*
 * Feeds every item of each emitted list into the fragment's danmaku layout, one addDanmaku call
 * per entry.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.DanmuData
import com.evneren.flash.widget.DanMuLayoutV3

internal class DanmuObserver(private val fragment: ReadFragment) : Observer<List<DanmuData>> {
    override fun onChanged(value: List<DanmuData>) {
        value.forEach {
            // The view is looked up again for each item, and an empty list adds nothing.
            val danmakuView = fragment.requireView().findViewById<DanMuLayoutV3>(R.id.danmakuView)
            danmakuView.addDanmaku(it)
        }
    }
}
