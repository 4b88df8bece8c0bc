/*
 * Function object that forwards each selected position, unchanged, to the view model's effect
 * select listener.
 */
package com.evneren.flash.ui.live.host

/**
 * 将选中的位置转发给 effectSelectListener
 */
internal class SeekBarListener(private val activity: LiveHostActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.viewModel.effectSelectListener.onSelected(position)
    }
}
