/*
 * Warms Glide's cache with the images and voice files that movie actions and styles refer to. Each
 * action type is matched to its resource fields. Those values pass through ResourceLoader URL
 * helpers and then preloadRes, which starts a low-priority Glide file download. With blocking
 * true, each download is awaited before the next one starts; otherwise requests are only queued.
 */
package com.fenvezo.player.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fenvezo.player.data.CharacterPartEntityData
import com.fenvezo.player.data.MovieFlashEntity
import com.fenvezo.player.data.MovieVoiceData
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.BgBlockAction
import com.fenvezo.player.data.action.BgDynamicAction
import com.fenvezo.player.data.action.BgImageAction
import com.fenvezo.player.data.action.CharacterAction
import com.fenvezo.player.data.action.DialogueCharacterAction
import com.fenvezo.player.data.action.DialogueNarratorAction
import com.fenvezo.player.data.action.HappeningCustomAction
import com.fenvezo.player.data.action.HappeningImageAction
import com.fenvezo.player.data.action.HappeningResAction
import com.fenvezo.player.data.action.PicResAction
import com.fenvezo.player.data.action.SubtitlesDialogueNAction
import com.fenvezo.player.data.base.MovieStyleDetail

/**
 * Style images are always queued without waiting.
 */
fun ResourceLoader.preloadMovieStyle(context: Context, style: MovieStyleDetail) {
    preloadRes(context, style.asideImage, false)
    preloadRes(context, style.dialogImage, false)
}

/**
 * Actions are handled in iteration order; with blocking true this returns only after every
 * resource has finished or failed.
 */
fun ResourceLoader.preloadActionResources(context: Context, actions: Iterable<BaseAction>, blocking: Boolean) {
    actions.forEach {
        preloadActionRes(it, context, blocking)
    }
}

/**
 * Action types not listed here are ignored; background images are requested as 750x1334
 * thumbnails.
 */
fun ResourceLoader.preloadActionRes(baseAction: BaseAction, context: Context, blocking: Boolean) {
    when (baseAction) {
        is BgDynamicAction -> {
            val bgUrl = baseAction.img
            if (!bgUrl.isNullOrBlank()) {
                preloadRes(context,
                        ResourceLoader.thumbnailUrl(ResourceLoader.toOriginalUrl(bgUrl),
                                width = 750, height = 1334), false)
            }
            preloadFlashResources(context, baseAction.entities, blocking)
        }
        is BgImageAction -> {
            val bgUrl = baseAction.img
            if (!bgUrl.isNullOrBlank()) {
                preloadRes(context,
                        ResourceLoader.thumbnailUrl(ResourceLoader.toOriginalUrl(bgUrl), width = 750, height = 1334),
                        blocking)
            }
        }
        is BgBlockAction -> {
            preloadRes(context, ResourceLoader.thumbnailUrl(ResourceLoader.toOriginalUrl(baseAction.img), 750, 1334),
                    blocking)
        }
        is CharacterAction -> {
            // A null character or part list skips the action.
            baseAction.character?.characterParts?.let { preloadCharParts(context, it, blocking) }
        }
        is PicResAction -> {
            preloadFlashResources(context, baseAction.entities, blocking)
        }
        is HappeningResAction -> {
            preloadFlashResources(context, baseAction.entities, blocking)
        }
        is HappeningImageAction -> {
            preloadRes(context, baseAction.img, blocking)
        }
        is HappeningCustomAction -> {
            preloadRes(context, ResourceLoader.toOriginalUrl(baseAction.img), blocking)
        }
        is DialogueCharacterAction -> {
            preloadVoice(context, baseAction.voice, blocking)
            baseAction.character?.characterParts?.let { preloadCharParts(context, it, blocking) }
        }
        is DialogueNarratorAction -> {
            preloadVoice(context, baseAction.voice, blocking)
        }
        is SubtitlesDialogueNAction -> {
            preloadVoice(context, baseAction.voice, blocking)
        }
    }
}

private fun ResourceLoader.preloadFlashResources(context: Context, flashEntities: Iterable<MovieFlashEntity>, blocking: Boolean) {
    flashEntities.forEach {
        preloadRes(context, it.image_path, blocking)
    }
}

private fun ResourceLoader.preloadCharParts(context: Context, parts: Iterable<CharacterPartEntityData>, blocking: Boolean) {
    parts.forEach {
        preloadRes(context, it.absoluteFileUrl, blocking)
    }
}

/**
 * A missing voice or voice URL is skipped.
 */
private fun ResourceLoader.preloadVoice(context: Context, data: MovieVoiceData?, blocking: Boolean) {
    data?.musicUrl?.let {
        preloadRes(context, ResourceLoader.toOriginalUrl(it), blocking)
    }
}

/**
 * An empty src returns at once. Names ending in .jpg or .png go through thumbnailUrl with 0, 0,
 * 50; other files only through toSafeUrl.
 */
private fun ResourceLoader.preloadRes(context: Context, src: String, blocking: Boolean) {
    if (TextUtils.isEmpty(src)) {
        return
    }
    val url = if (src.endsWith(".jpg") || src.endsWith(".png")) {
        ResourceLoader.thumbnailUrl(ResourceLoader.toSafeUrl(src), 0, 0, 50)
    } else {
        ResourceLoader.toSafeUrl(src)
    }
    // asFile fetches the resource into Glide's cache as a file without decoding it. Blocking mode
    // waits with get(), which Glide rejects on the main thread, so blocking needs a background
    // caller. Failures are logged and swallowed so the remaining resources still load.
    Glide.with(context).asFile().load(url).priority(Priority.LOW).let {
        if (blocking) {
            try {
                it.submit().get()
            } catch (e: Exception) {
                Log.e("ResLoader", "preloadRes blocking", e)
            }
        } else {
            it.submit()
        }
    }
}
