/*
 * When the speed dialog is cancelled, calls speedChangeAction on the factory's fragment.
 */
package com.evneren.flash.ui.read.old

import android.content.DialogInterface

internal class SpeedDialogCancelListener(val factory: SpeedDialogFactory) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        factory.fragment.speedChangeAction()
    }
}
