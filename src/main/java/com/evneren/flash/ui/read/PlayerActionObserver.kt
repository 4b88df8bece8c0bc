package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import d.j_2

/** 播放器动作观察者 */
internal class PlayerActionObserver(private val fragment: ReadFragment) : Observer<j_2> {
    /**
     * Each j_2 value is passed unchanged to handlePlayerAction.
     */
    override fun onChanged(it: j_2) { fragment.handlePlayerAction(it) }
}
