/*
 * Adds every item of an emitted danmaku list, in list order, to the fragment's danmakuView layout.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.DanmuData
import com.evneren.flash.widget.DanMuLayoutV2

/**
 * 弹幕列表监听器
 * 处理弹幕列表变化
 */
internal class DanmakuListObserver(private val fragment: OldReadFragment) : Observer<List<DanmuData>> {

    override fun onChanged(value: List<DanmuData>) {
        // An empty list adds nothing, and requireView throws if the fragment has no view yet.
        value.forEach { danmuData ->
            fragment.requireView().findViewById<DanMuLayoutV2>(R.id.danmakuView).addItem(danmuData)
        }
    }
}
