/*
 * Increments type, then raises the recorded load-screen count to type when larger.
 */
package com.evneren.flash.utils.analytics

internal object LoadScreensIncrement : (QuitEventBase) -> Unit {
    override fun invoke(p1: QuitEventBase) {
        p1.apply {
            type++
            quitExtData.setLoadScreens(maxOf(quitExtData.getLoadScreens(), type))
        }
    }
}
