package com.evneren.flash.ui.read.old

import com.evneren.flash.ui.read.DanmuSpeedDialog

/**
 * Builds a new speed dialog on every call; requireContext throws if the fragment is detached.
 */
internal class DialogFactoryLambda(val fragment: OldReadFragment) : () -> Any {
    override fun invoke(): Any {
        return DanmuSpeedDialog(fragment.requireContext()).apply {
            confirmCheck = DialogConfirmAction(this, this@DialogFactoryLambda)
            setOnCancelListener(SpeedDialogCancelListener(this@DialogFactoryLambda))
            onSpeedChanged = this@DialogFactoryLambda.fragment.speedChangeListener
        }
    }
}
