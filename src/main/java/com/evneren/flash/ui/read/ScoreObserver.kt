/*
 * Forwards each score to the fragment's updateLemonCount, turning null into 0.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 分数（柠檬数）变化观察者 */
internal class ScoreObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) { fragment.updateLemonCount(value ?: 0) }
}
