package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

internal class ListRefreshObserver(private val dialog: CommentSendDialog) : Observer<List<EmojiPackageGroupData>> {

    /**
     * Passes each emoji package list to the dialog as it arrives.
     */
    override fun onChanged(values: List<EmojiPackageGroupData>) {
        dialog.setEmojiPackages(values)
    }
}
