package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 播放器动作观察者 */
internal class PlayerActionObserver(private val fragment: ReadFragment) : Observer<Pair<*, *>> {
    /**
     * Each Pair value is passed unchanged to handlePlayerAction.
     */
    override fun onChanged(it: Pair<*, *>) { fragment.handlePlayerAction(it) }
}
