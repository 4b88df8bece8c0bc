/*
 * Clicking the input makes the comment view model load the emoji packages.
 */
package com.evneren.flash.ui.read

import android.view.View

internal class InputClickListener(private val fragment: ReadFragment) : View.OnClickListener {

    override fun onClick(it: View) {
        fragment.commentViewModel.loadEmojiPackages()
    }
}
