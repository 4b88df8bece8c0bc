/*
 * Routes each page index: positive values go to showLemonCount, while zero or negative ones
 * dismiss the comment dialog.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 页码观察者 */
internal class PageIndexObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(it: Int) {
        if (it > 0) fragment.showLemonCount(it) else fragment.dismissCommentDialog()
    }
}
