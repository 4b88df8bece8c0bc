/*
 * Observer that gives each emitted list to the comment dialog as its emoji packages.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.ui.read.CommentSendDialog
import com.evneren.flash.model.EmojiPackage

class ListReplaceObserver<T : Any>(private val dialog: CommentSendDialog) : Observer<List<T>>{
    override fun onChanged(list: List<T>?) {
        // The cast is unchecked, so T must really be EmojiPackage; a null list passes as null.
        @Suppress("UNCHECKED_CAST")
        dialog.setEmojiPackages(list as List<EmojiPackage>?)
    }
}
