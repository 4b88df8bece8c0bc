/*
 * Builds one chat bubble for a user message in a chat scene. A left-side message keeps the view's
 * default layout. Any other side value rebuilds the rows in mirrored order, so the bubble and
 * avatar sit on the right. The speaker is looked up by id in the scene's matching character list,
 * and the avatar, text and optional image are then applied.
 */
package com.fenvezo.player.factory

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.UserChatView
import com.fenvezo.player.data.ChatCharacter
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.ChatUserAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.data.scene.ChatScene

object ChatUserViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {
        // Both the scene and the action must be the chat kinds, otherwise the result is null.
        if (scene !is ChatScene) return null
        if (data !is ChatUserAction) return null
        val chatView = UserChatView(context)

        val action = data
        val character: ChatCharacter?

        if (action.side == "left") {
            chatView.completeEnter()
            // If no character matches the id, character stays null and the avatar URL is set to
            // null.
            character = scene.leftCharacters.firstOrNull { it.id == action.characterId }
        } else {
            // Mirror the layout so the bubble and avatar sit on the right
            chatView.leftSide = false
            val residues = 10f
            // Both rows are emptied before re-adding children, so each child ends up with one
            // parent and the new order takes effect.
            chatView.imageRow.removeAllViews()
            chatView.leftRow.removeAllViews()
            chatView.textView.setGravity(Gravity.RIGHT)
            chatView.imageRow.addView(chatView.imageView)
            chatView.imageRow.addView(
                chatView.avatarRight,
                chatView.avatarSize,
                chatView.avatarSize
            )

            // The layout params are read only after addView, which assigns them. With density 3
            // the 10f value gives 30-pixel margins on both sides.
            var params = chatView.avatarRight.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = (chatView.density * residues).toInt()
            params.rightMargin = params.leftMargin

            chatView.leftRow.addView(
                chatView.textView,
                WRAP_CONTENT,
                WRAP_CONTENT
            )

            chatView.leftRow.addView(
                chatView.avatarLeft,
                chatView.avatarSize,
                chatView.avatarSize
            )

            params = chatView.avatarLeft.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = (chatView.density * residues).toInt()
            params.rightMargin = params.leftMargin

            chatView.container.gravity = Gravity.RIGHT
            character = scene.rightCharacters.firstOrNull { it.id == action.characterId }
        }

        chatView.avatarUrl = character?.avatar
        chatView.text = action.text
        // Image fields are set only when an image exists with a non-blank URL, so text-only
        // messages leave them untouched.
        if (action.img!=null&&!action.img!!.url.isNullOrBlank()){

            chatView.image = action.img!!.url
            chatView.imageWidth = action.img!!.width
            chatView.imageHeight = action.img!!.height
        }
        return chatView
    }

}
