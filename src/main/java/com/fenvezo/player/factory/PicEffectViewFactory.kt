/*
 * Configures a BlinkActionView for a picture effect action, reusing a passed view of that type. It
 * copies the effect type and timing and then sets color or margin and direction depending on the
 * type.
 */
package com.fenvezo.player.factory

import android.content.Context
import android.graphics.Color
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.BlinkActionView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.PicEffectAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.util.StringParser

object PicEffectViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {
        val effectAction = data as? PicEffectAction ?: return null
        val effectView = view as? BlinkActionView ?: BlinkActionView(context)

        effectView.effectType = effectAction.res.type
        // The enter duration covers every repetition; time 0.5 with count 3 gives 1500.
        effectView.enterDuration =
            (effectAction.res.time * 1000.0f * effectAction.res.count).toLong()
        // The effect runs only during entry, with no leave phase.
        effectView.leaveDuration = 0

        // Blinking effects use only the color, with transparent as the fallback. All other types
        // use the margin and direction instead.
        if (effectView.effectType == PicEffectAction.EffectType.BLINKING) {
            effectView.color = StringParser.parseColor(effectAction.res.color, Color.TRANSPARENT)
        } else {
            effectView.margin = effectAction.res.margin.toFloat()
            effectView.direction = effectAction.res.direction
        }
        return effectView
    }

}
