/*
 * Fills a dialogue view for either narrator or character lines. When a style detail is present, it
 * applies that detail's background image, colors and fonts. A character line also gets a character
 * drawable scaled to the screen width, while a narrator line clears it. A voice clip is attached
 * only when its URL is not blank.
 */
package com.fenvezo.player.factory

import android.content.Context
import android.graphics.Color
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.effect.DialogueActionView
import com.fenvezo.player.data.MovieVoiceData
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.DialogueCharacterAction
import com.fenvezo.player.data.action.DialogueNarratorAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.StringParser

object DialogueViewFactory : ActionViewFactory {

    override fun createView(
        context: Context,
        data: BaseAction,
        detail: MovieStyleDetail?,
        scene: BaseScene,
        view: ActionView?
    ): ActionView? {
        val isNarrator = data is DialogueNarratorAction
        val isCharacter = data is DialogueCharacterAction
        // Other action types return null before any view is created or reused.
        if (!isNarrator && !isCharacter) return null

        val dialogueView = view as? DialogueActionView ?: DialogueActionView(context)
        dialogueView.data = data

        detail?.let {
            // A blank or null speaker name selects the aside image, and a named speaker selects
            // the dialog image.
            dialogueView.bgImageSrc = if (data.name.isNullOrBlank()) {
                ResourceLoader.toSafeUrl(detail.asideImage)
            } else {
                ResourceLoader.toSafeUrl(detail.dialogImage)
            }
            // Colors that fail to parse fall back to white.
            dialogueView.contentColor = StringParser.parseColor(detail.contentColor, Color.WHITE)
            dialogueView.titleColor = StringParser.parseColor(detail.dialogTitleColor, Color.WHITE)
            dialogueView.contentFontUrl = detail.contentFontInfo.downloadUrl
            dialogueView.titleFontUrl = detail.titleFontInfo.downloadUrl
        }

        var voice: MovieVoiceData? = null

        dialogueView.setTitleText(data.name)

        if (data is DialogueCharacterAction) {
            dialogueView.setContentText(data.text)
            voice = data.voice

            val widthPixels = context.resources.displayMetrics.widthPixels.toFloat()
            // The scale is relative to a 750-pixel reference width; a 1080-pixel screen gives 1.6
            // × 1.44 = 2.304, which becomes the drawable's minimum scale.
            val density = 1.6f * (widthPixels / 750.0f)
            dialogueView.setCharacterDrawable(CharacterDrawableBuilder.buildCharacterDrawable(
                context,
                data.character,
                density
            ))
        } else if (isNarrator) {
            val narratorAction = data as DialogueNarratorAction
            dialogueView.setContentText(narratorAction.text)
            voice = narratorAction.voice
            // Passing null clears any character drawable left over from a reused view.
            dialogueView.setCharacterDrawable(null)
        }

        voice?.takeIf { !it.musicUrl.isNullOrBlank() }?.let {
            dialogueView.voiceUrl = it.musicUrl
            // The duration is scaled by 1000, so a value of 3 becomes 3000.
            dialogueView.voiceDuration = it.musicDuration * 1000L
        }

        return dialogueView
    }

}
