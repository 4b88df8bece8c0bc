/*
 * Copies the observed speed level onto the danmaku view, and skips the update when the fragment
 * has no view.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.DanMuLayoutV3

internal class DanmuSpeedObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) {
        fragment.view?.findViewById<DanMuLayoutV3>(R.id.danmakuView)?.speedLevel = value!!
    }
}
