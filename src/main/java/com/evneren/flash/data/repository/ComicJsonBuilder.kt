package com.evneren.flash.data.repository

import com.fenvezo.player.data.comic.ComicJSONData
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The comic JSON that CreationRepository.createComicWork builds from a comic's static and motion
 * JSON (the call named FeedRepository.buildComicJson, which the tree lacks). The motion JSON wins
 * when both are present; with neither there is no comic JSON.
 */
class ComicJson(val comicData: ComicJSONData?)

object ComicJsonBuilder {
    fun buildComicJson(staticJson: JsonObject?, motionJson: JsonObject?): ComicJson? {
        val json = motionJson ?: staticJson ?: return null
        return ComicJson(Gson().fromJson(json, ComicJSONData::class.java))
    }
}
