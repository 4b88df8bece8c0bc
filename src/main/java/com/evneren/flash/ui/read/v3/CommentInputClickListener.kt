/*
 * On any click, has the fragment's comment view model load emoji packages.
 */
package com.evneren.flash.ui.read.v3

import android.view.View

class CommentInputClickListener(private val fragment: ReadFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.commentViewModel.loadEmojiPackages()
    }
}
