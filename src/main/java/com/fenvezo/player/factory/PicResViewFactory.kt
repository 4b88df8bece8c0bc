/*
 * Returns a PicActionView for a PicResAction, reusing current if it already is one, and returns
 * null for any other action.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.PicResAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.effect.PicActionView

object PicResViewFactory : ActionViewFactory {

  override fun createView(
    context: Context,
    action: BaseAction,
    detail: MovieStyleDetail?,
    scene: BaseScene,
    current: ActionView?
  ): ActionView? {
    if (action !is PicResAction) return null
    val view = (current as? PicActionView) ?: PicActionView(context)
    // Assigning data runs ActionView's type check, and runs onDataChanged unless the same action
    // is set again.
    view.data = action
    return view
  }
}
