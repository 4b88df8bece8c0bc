/*
 * Maps a SubtitlesDialogueNAction onto a reused or new SubtitleActionView, copying over its color,
 * text and voice. Any other action gets null.
 */
package com.fenvezo.player.factory

import android.content.Context
import android.graphics.Color
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.SubtitlesDialogueNAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.effect.SubtitleActionView
import com.fenvezo.player.util.StringParser

object SubtitlesViewFactory : ActionViewFactory {

  override fun createView(
    context: Context,
    action: BaseAction,
    detail: MovieStyleDetail?,
    scene: BaseScene,
    current: ActionView?
  ): ActionView? {
    if (action !is SubtitlesDialogueNAction) return null
    val view = (current as? SubtitleActionView) ?: SubtitleActionView(context)
    // data is set first, so a wrong action type throws before any other field changes.
    view.data = action
    view.color = StringParser.parseColor(action.color, Color.WHITE)
    view.setText(action.text)
    view.voiceUrl = action.voice?.musicUrl
    // Without a voice the URL is null and the duration is 0. Otherwise musicDuration is multiplied
    // by 1000, so 3 becomes 3000.
    view.voiceDuration = (action.voice?.musicDuration ?: 0) * 1000L
    return view
  }
}
