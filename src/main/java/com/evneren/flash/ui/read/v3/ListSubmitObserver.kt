/*
 * Observer that gives each emitted list to the comment dialog as its recommended words.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.ui.read.CommentSendDialog

class ListSubmitObserver<T : Any>(private val dialog: CommentSendDialog) : Observer<List<T>>{
    override fun onChanged(list: List<T>?) {
        // Unchecked cast: T must really be CommentWord; a null list passes as null.
        @Suppress("UNCHECKED_CAST")
        dialog.setRecommendWords(list as List<com.evneren.flash.model.CommentWord>?)
    }
}
