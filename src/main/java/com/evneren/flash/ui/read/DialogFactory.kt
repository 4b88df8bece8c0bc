/*
 * Builds a danmu speed dialog for the fragment, with confirm wired to SelectPositionAction, cancel
 * to DialogCancelListener and speed changes to the fragment's speedLevelCallback.
 */
package com.evneren.flash.ui.read

/**
 * fragment is public so that the action and listener made here can reach it.
 */
internal class DialogFactory(val fragment: ReadFragment) : () -> DanmuSpeedDialog {

    override fun invoke(): DanmuSpeedDialog {
        return DanmuSpeedDialog(fragment.requireContext()).apply {
            confirmCheck = SelectPositionAction(this, this@DialogFactory)
            setOnCancelListener(DialogCancelListener(this@DialogFactory))
            onSpeedChanged = fragment.speedLevelCallback
        }
    }
}
