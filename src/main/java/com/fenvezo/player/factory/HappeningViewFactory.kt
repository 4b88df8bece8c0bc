/*
 * Builds or refills a HappeningActionView for three kinds of happening action. It reuses current
 * when that is already a HappeningActionView and returns null for any other action.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.HappeningCustomAction
import com.fenvezo.player.data.action.HappeningImageAction
import com.fenvezo.player.data.action.HappeningResAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.effect.HappeningActionView
import com.fenvezo.player.flash.view.FlashView
import com.fenvezo.player.util.ResourceLoader

object HappeningViewFactory : ActionViewFactory {

  override fun createView(
    context: Context,
    action: BaseAction,
    detail: MovieStyleDetail?,
    scene: BaseScene,
    current: ActionView?
  ): ActionView? {
    // For a 1080 px screen the scale is 1.44, so the 532 image below is requested as a 766 px
    // square thumbnail.
    val scale = context.resources.displayMetrics.widthPixels / 750f
    if (action is HappeningResAction) {
      val view = (current as? HappeningActionView) ?: HappeningActionView(context)
      // Each entity gets a new FlashView; a reused view's group is emptied first. Null entities
      // add nothing.
      view.flashGroupView.removeAllViews()
      action.entities?.forEach { entity ->
        val entityView = FlashView(context)
        entityView.data = entity
        view.flashGroupView.addView(entityView)
      }
      return view
    } else if (action is HappeningImageAction) {
      val view = (current as? HappeningActionView) ?: HappeningActionView(context)
      // Image actions go through toLocalUrl and set data, which runs ActionView's type check and
      // onDataChanged.
      val imageUrl = ResourceLoader.toLocalUrl(action.img)
      val size = (532 * scale).toInt()
      view.setImageSrc(ResourceLoader.thumbnailUrl(imageUrl, size, size))
      // Width and height get the unscaled 532, while the thumbnail request uses the scaled size.
      view.setImageWidth(532)
      view.setImageHeight(532)
      view.data = action
      return view
    } else if (action is HappeningCustomAction) {
      val view = (current as? HappeningActionView) ?: HappeningActionView(context)
      // Custom actions go through toOriginalUrl and leave data as it was.
      val imageUrl = ResourceLoader.toOriginalUrl(action.img)
      val size = (532 * scale).toInt()
      view.setImageSrc(ResourceLoader.thumbnailUrl(imageUrl, size, size))
      view.setImageWidth(532)
      view.setImageHeight(532)
      return view
    }
    return null
  }
}
