/*
 * Defers UI work until the activity is resumed. runWhenResumed runs a block on the UI thread at
 * once when resumed, otherwise queues it; onResume runs the queue in order and onDestroy drops
 * whatever is left.
 */
package com.cyvario.app.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    var resumed = false
    private val pendingActions = mutableListOf<Runnable>()

    override fun onResume() {
        super.onResume()
        // The queue is drained before resumed turns true, so a block queued from inside a drained
        // block is appended and still run by this loop.
        while (pendingActions.isNotEmpty()) {
            pendingActions.removeAt(0).run()
        }
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    // Runs the block on the UI thread while resumed, otherwise queues it for the next onResume.
    fun runWhenResumed(block: () -> Unit) {
        val r = ActionRunnable(block)
        runOnUiThread {
            if (resumed) {
                r.run()
            } else {
                pendingActions.add(r)
            }
        }
    }

    override fun onDestroy() {
        pendingActions.clear()
        super.onDestroy()
    }

    private class ActionRunnable(private val block: () -> Unit) : Runnable {
        override fun run() {
            block.invoke()
        }
    }
}
