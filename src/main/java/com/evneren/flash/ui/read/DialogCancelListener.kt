/*
 * When the danmu speed dialog is cancelled, runs the danmu speed action of the factory's fragment.
 */
package com.evneren.flash.ui.read

import android.content.DialogInterface

internal class DialogCancelListener(private val factory: DialogFactory) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        factory.fragment.danmuSpeedAction()
    }
}
