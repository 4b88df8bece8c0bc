/*
 * Passes each new list of emoji packages from the observed live data to the comment send dialog.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.EmojiPackage

internal class ListRefreshObserver(private val dialog: CommentSendDialog) : Observer<List<EmojiPackage>> {

    override fun onChanged(values: List<EmojiPackage>) {
        dialog.setEmojiPackages(values)
    }
}
