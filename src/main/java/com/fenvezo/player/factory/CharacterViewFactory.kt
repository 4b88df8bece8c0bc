/*
 * Turns a character action into a CharacterView, reusing a passed view when it has the right type.
 * It attaches a composite drawable built at the default minimum scale.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.CharacterView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.CharacterAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene

object CharacterViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {

        // Any action that is not a CharacterAction produces null.
        val action = data as? CharacterAction ?: return null
        val charView = view as? CharacterView ?: CharacterView(context)
        charView.data = action

        val charData = action.character

        // A fresh drawable is built on every call, even when an existing view is reused.
        charView.characterDrawable =
            CharacterDrawableBuilder.buildCharacterDrawable(context, charData)
        return charView
    }

}
