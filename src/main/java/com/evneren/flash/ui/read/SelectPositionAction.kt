package com.evneren.flash.ui.read

internal class SelectPositionAction(private val dialog: DanmuSpeedDialog, private val factory: DialogFactory) : () -> Boolean {

    /**
     * Updates readProgressLive, then saves the same speed; always returns false.
     */
    override fun invoke(): Boolean {
        factory.fragment.viewModel.run {
            readProgressLive.value = dialog.speed
            feedRepository.saveSpeed(dialog.speed)
        }
        return false
    }
}
