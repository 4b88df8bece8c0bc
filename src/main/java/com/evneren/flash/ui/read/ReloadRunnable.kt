/*
 * When run, restarts the fragment's comic playback.
 */
package com.evneren.flash.ui.read

internal class ReloadRunnable(private val fragment: ReadFragment) : Runnable {

    override fun run() {
        fragment.restartComicPlayback()
    }
}
