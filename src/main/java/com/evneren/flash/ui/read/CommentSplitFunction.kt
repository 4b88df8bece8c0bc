/*
 * Flattens a page of comments for the danmu pipeline, passing each through
 * CommentViewModel.splitComment so long reply threads become entries of at most four replies.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.model.CommentData
import io.reactivex.functions.Function

internal class CommentSplitFunction : Function<List<CommentData>, List<CommentData>> {
    override fun apply(modelList: List<CommentData>): List<CommentData> {
        val newList = ArrayList<CommentData>()
        modelList.forEach {
            CommentViewModel.splitComment(it, newList)
        }
        return newList
    }

    companion object {
        val instance = CommentSplitFunction()
    }
}
