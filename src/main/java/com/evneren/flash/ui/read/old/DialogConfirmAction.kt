/*
 * Confirm action for the speed dialog. It copies the chosen speed into both danmuSpeedLive and
 * feedRepo, then returns false.
 */
package com.evneren.flash.ui.read.old

import com.evneren.flash.ui.read.DanmuSpeedDialog

internal class DialogConfirmAction(val dialog: DanmuSpeedDialog, val factory: SpeedDialogFactory) : () -> Boolean {
    override fun invoke(): Boolean {
        val vm = factory.fragment.viewModel
        val speed = dialog.speed
        vm.danmuSpeedLive.value = speed
        vm.feedRepo.danmuSpeed = speed
        return false
    }

}
