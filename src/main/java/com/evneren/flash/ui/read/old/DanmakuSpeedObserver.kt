/*
 * Passes an emitted speed level on to the danmakuView's setSpeedLevel.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.DanMuLayoutV2

/**
 * 弹幕速度监听器
 * 处理弹幕速度变化
 */
internal class DanmakuSpeedObserver(private val fragment: OldReadFragment) : Observer<Int> {

    override fun onChanged(value: Int) {
        // The ?. chain skips the update when the fragment has no view or no danmakuView.
        fragment.view?.findViewById<DanMuLayoutV2>(R.id.danmakuView)?.setSpeedLevel(value)
    }
}
