/*
 * Passes each observed list to the read dialog, keeping only EmojiPackage elements; nothing
 * happens while readDialog is null.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.model.EmojiPackage

internal class ReadListObserver(
    private val activity: LiveGuestActivity
) : Observer<List<*>> {
    override fun onChanged(list: List<*>) {
        activity.readDialog?.setEmojiPackages(list.filterIsInstance<EmojiPackage>())
    }
}
