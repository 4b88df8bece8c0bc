/*
 * Turns split comments into danmu items: blank messages are dropped, the rest go through
 * DanmuData.fromComment, and emoji-tag content gets an animation URL looked up from the message.
 */
package com.evneren.flash.ui.read

import cn.almenex.common.utils.Logger
import com.evneren.flash.model.CommentData
import com.evneren.flash.model.DanmuData
import com.evneren.flash.widget.emoji.EmojiHelper
import io.reactivex.functions.Function

internal class CommentToDanmuFunction : Function<List<CommentData>, List<DanmuData>> {

    override fun apply(it: List<CommentData>): List<DanmuData> {
        return it.filter { !it.message.isBlank() }.map {
            // Changes the incoming CommentData itself, so callers holding it see -1 too.
            if (it.time == 0L) {
                it.time = -1
            }
            val convert = DanmuData.fromComment(it)

            if (EmojiHelper.isXEmojiTag(convert.content)) {
                convert.svgaUrl = EmojiHelper.getEmojiUrl(it.message)
                Logger.debug("CommentViewModel", "svgaUrl=${convert.svgaUrl}")
            }
            convert
        }
    }

    companion object {
        val instance = CommentToDanmuFunction()
    }
}
