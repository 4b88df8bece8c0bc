/*
 * Stops and then resets the fragment's animation view, if it is present.
 */
package com.evneren.flash.ui.read.old

internal class StopPlayerAction(private val fragment: OldReadFragment) : () -> Unit {
    override fun invoke() {
        fragment.animView?.stop()
        fragment.animView?.reset()
    }
}
