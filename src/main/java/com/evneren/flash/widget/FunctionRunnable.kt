package com.evneren.flash.widget

// Helper class to create Runnable from Function0
internal class FunctionRunnable(private val block: () -> Any) : Runnable {
    /**
     * Runs block on every call; its result is discarded.
     */
    override fun run() {
        block()
    }
}
