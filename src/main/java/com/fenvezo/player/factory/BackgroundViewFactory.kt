/*
 * Supplies the view for every background action kind by reusing a passed BackgroundView when
 * possible and handing it the action.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.BackgroundView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene

object BackgroundViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView {
        // Any other view type, or null, causes a new BackgroundView to be built.
        val bgView = view as? BackgroundView ?: BackgroundView(context)
        bgView.data = data
        return bgView
    }

}
