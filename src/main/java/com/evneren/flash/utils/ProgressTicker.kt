/*
 * Polls a TimeSource every 100 ms on a Handler while active and reports position divided by
 * duration to the listener. Unless allowRewind is set, reported progress never falls below the
 * last value. start clears progress and ticks at once, stop halts polling, and reset also reports
 * 0.
 */
package com.evneren.flash.utils

import android.os.Handler
import kotlin.math.max

class ProgressTicker(
    private val controller: TimeSource,
    private val listener: (Float) -> Unit
) {

    var allowRewind = false

    private val handler = Handler()

    private val tickRunnable = Runnable {
        tick()
    }

    private var active = false
    
    private var lastProgress = 0.0f

    internal fun tick() {
        if (!active) return
        val duration = controller.duration()
        if (duration > 0) {
            // Example: position 30000 of duration 120000 gives 0.25.
            var progress = getPosition().toFloat() / duration.toFloat()
            if(!allowRewind) {
                progress = max(progress, lastProgress)
            }
            lastProgress = progress
            listener(progress)
        }
        // Removing first keeps a single pending tick even when tick is called directly.
        handler.removeCallbacks(tickRunnable)
        handler.postDelayed(tickRunnable, 100)
    }

    fun stop() {
        active = false
        handler.removeCallbacks(tickRunnable)
    }

    fun start() {
        active = true
        handler.removeCallbacks(tickRunnable)
        lastProgress = 0f
        tick()
    }
    
    fun reset() {
        stop()
        lastProgress = 0f
        listener(lastProgress)
    }

    fun getPosition() = controller.position()

    interface TimeSource {
        fun duration(): Long

        fun position(): Long
    }
}
