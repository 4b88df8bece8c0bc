package com.evneren.flash.config

/**
 * A Runnable that calls the given function.
 */
class InvokeRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
