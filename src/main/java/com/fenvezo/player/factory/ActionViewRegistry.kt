/*
 * Routes each action to the factory registered for its concrete class, giving callers one entry
 * point for building action views. Several action classes share a factory; the four background
 * actions all go to the background factory, for example. The lookup uses the action's exact
 * runtime class, so a subclass of a registered action type finds no entry. When no entry exists,
 * the result is null and no view is created.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.BgBlockAction
import com.fenvezo.player.data.action.BgColorAction
import com.fenvezo.player.data.action.BgDynamicAction
import com.fenvezo.player.data.action.BgImageAction
import com.fenvezo.player.data.action.CharacterAction
import com.fenvezo.player.data.action.ChatSysAction
import com.fenvezo.player.data.action.ChatUserAction
import com.fenvezo.player.data.action.DialogueCharacterAction
import com.fenvezo.player.data.action.DialogueNarratorAction
import com.fenvezo.player.data.action.HappeningCustomAction
import com.fenvezo.player.data.action.HappeningImageAction
import com.fenvezo.player.data.action.HappeningResAction
import com.fenvezo.player.data.action.PicEffectAction
import com.fenvezo.player.data.action.PicResAction
import com.fenvezo.player.data.action.SubtitlesDialogueNAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene

object ActionViewRegistry {

    /**
     * Keyed by exact Class objects, so any action type missing from this map yields no view.
     */
    private val factories: Map<Class<out BaseAction>, ActionViewFactory> = mapOf(
        BgBlockAction::class.java to BackgroundViewFactory,
        BgColorAction::class.java to BackgroundViewFactory,
        BgImageAction::class.java to BackgroundViewFactory,
        BgDynamicAction::class.java to BackgroundViewFactory,
        ChatSysAction::class.java to ChatSysViewFactory,
        ChatUserAction::class.java to ChatUserViewFactory,
        DialogueNarratorAction::class.java to DialogueViewFactory,
        DialogueCharacterAction::class.java to DialogueViewFactory,
        CharacterAction::class.java to CharacterViewFactory,
        HappeningCustomAction::class.java to HappeningViewFactory,
        HappeningImageAction::class.java to HappeningViewFactory,
        HappeningResAction::class.java to HappeningViewFactory,
        PicResAction::class.java to PicResViewFactory,
        PicEffectAction::class.java to PicEffectViewFactory,
        SubtitlesDialogueNAction::class.java to SubtitlesViewFactory,
    )

    fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {
        // A missing key short-circuits through the safe call and returns null instead of throwing.
        return factories[data::class.java]?.createView(context, data, detail, scene, view)
    }
}
