package com.evneren.flash.ui.read

internal class DeleteConfirmAction(private val handler: DeleteClickHandler) : () -> Unit {

    override fun invoke() {
        // Does nothing without feedData; the loading state shows while the work is deleted, and the
        // result closes the reader (ReadRecViewModel.deleteFeed).
        handler.fragment.readRecViewModel.deleteFeed()
    }
}
