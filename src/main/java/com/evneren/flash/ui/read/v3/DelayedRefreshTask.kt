/*
 * Runnable that, when run, calls the fragment's forwardOnComicComplete.
 */
package com.evneren.flash.ui.read.v3

class DelayedRefreshTask(private val fragment: ReadFragment) : Runnable {
    override fun run() {
        fragment.forwardOnComicComplete()

    }
}
