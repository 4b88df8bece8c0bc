package com.evneren.flash.ui.read

internal class SelectPositionAction(private val dialog: DanmuSpeedDialog, private val factory: DialogFactory) : () -> Boolean {

    /**
     * Updates pageCountLive (the danmu speed level), then saves the same speed; always returns false.
     */
    override fun invoke(): Boolean {
        factory.fragment.viewModel.run {
            pageCountLive.value = dialog.speed
            feedRepo.saveSpeed(dialog.speed)
        }
        return false
    }
}
