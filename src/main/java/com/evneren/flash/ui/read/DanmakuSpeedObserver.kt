/*
 * Sets the danmaku view's speedLevel to each emitted Int; the ?. calls skip the update when the
 * fragment has no view or no danmakuView.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.DanMuLayoutV2

/** 弹幕速度观察者 */
internal class DanmakuSpeedObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(it: Int) {
        fragment.view?.findViewById<DanMuLayoutV2>(R.id.danmakuView)?.speedLevel = it
    }
}
