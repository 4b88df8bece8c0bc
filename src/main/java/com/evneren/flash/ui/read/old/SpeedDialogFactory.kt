/*
 * Each invoke() builds a new DanmuSpeedDialog for the fragment. Its confirm and cancel handlers
 * hold this factory, and it takes the fragment's speed listener.
 */
package com.evneren.flash.ui.read.old

import com.evneren.flash.ui.read.DanmuSpeedDialog

internal class SpeedDialogFactory(val fragment: OldReadFragment) : () -> Any {
    override fun invoke(): Any {
        // requireContext() throws unless the fragment is attached.
        return DanmuSpeedDialog(fragment.requireContext()).apply {
            confirmCheck = DialogConfirmAction(this, this@SpeedDialogFactory)
            setOnCancelListener(SpeedDialogCancelListener(this@SpeedDialogFactory))
            onSpeedChanged = this@SpeedDialogFactory.fragment.speedChangeListener
        }
    }
}
