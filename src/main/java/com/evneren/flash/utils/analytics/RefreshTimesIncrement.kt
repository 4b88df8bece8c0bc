/*
 * Adds one to the quit data's refresh count and resets type to zero.
 */
package com.evneren.flash.utils.analytics

internal object RefreshTimesIncrement : (QuitEventBase) -> Unit {
    override fun invoke(p1: QuitEventBase) {
        p1.apply {
            quitExtData.setRefreshTimes(quitExtData.getRefreshTimes() + 1)
            type = 0
        }
    }
}
