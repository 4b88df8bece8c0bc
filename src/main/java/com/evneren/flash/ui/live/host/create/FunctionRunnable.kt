/*
 * Adapts a Kotlin function to Runnable by calling it on run.
 */
package com.evneren.flash.ui.live.host.create

private class FunctionRunnable(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function.invoke()
    }
}
