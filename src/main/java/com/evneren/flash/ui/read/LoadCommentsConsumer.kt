/*
 * Ignores its value and makes the view model load the next comment page.
 */
package com.evneren.flash.ui.read

import io.reactivex.functions.Consumer

internal class LoadCommentsConsumer(private val viewModel: CommentViewModel) : Consumer<Any> {
    override fun accept(t: Any) {
        viewModel.reloadComments()
    }
}
