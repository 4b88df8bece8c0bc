/*
 * Timer task running its action only while the cancelled flag stays false.
 */
package com.fenvezo.player.comic.adapter

import java.util.TimerTask

internal class CancellableTask(private val action: () -> Unit) : TimerTask() {

    var cancelled = false

    override fun run() {
        if (cancelled) return
        action()
    }

}
