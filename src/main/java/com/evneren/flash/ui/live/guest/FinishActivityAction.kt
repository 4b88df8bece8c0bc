/*
 * Closes the live guest activity when invoked as a no-argument callback.
 */
package com.evneren.flash.ui.live.guest

internal class FinishActivityAction(
    private val activity: LiveGuestActivity
) : () -> Unit {

    override fun invoke() {
        activity.finish()
    }
}
