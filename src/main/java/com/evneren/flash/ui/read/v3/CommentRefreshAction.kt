package com.evneren.flash.ui.read.v3

/**
 * This fits a () -> Unit slot; invoking it loads nothing.
 */
class CommentRefreshAction(private val fragment: ReadFragment) : () -> Unit {
    override fun invoke() {
        // Only reads the comment view model; nothing else is triggered.
        fragment.commentViewModel
    }


}
