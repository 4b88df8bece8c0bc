/*
 * Opens the comment dialog for a positive value and dismisses it for zero or any negative value.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class PositiveIntObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        if (value > 0) {
            fragment.showCommentDialog(value)
        } else {
            fragment.dismissCommentDialog()
        }
    }
}
