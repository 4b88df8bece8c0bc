package com.evneren.flash.ui.web

/**
 * Runnable wrapper for posting function calls.
 */
internal class FunctionRunnable(
    private val fn: () -> Any
) : Runnable {
    /**
     * The lambda's result is discarded; this only adapts it to Runnable.
     */
    override fun run() {
        fn()
    }
}
