/*
 * Builds the system-message view for a chat action, showing only the action's text. It returns
 * null unless both the action and the scene are the chat kinds it handles.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.SystemMessageView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.ChatSysAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.data.scene.ChatScene

object ChatSysViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {
        val action = data as? ChatSysAction ?: return null
        if (scene !is ChatScene) return null
        // A passed SystemMessageView is reused and only its text is replaced.
        val sysView = view as? SystemMessageView ?: SystemMessageView(context)
        sysView.textView.text = action.text
        return sysView
    }

}
