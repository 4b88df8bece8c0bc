/*
 * Turns feed image lists into comic-player block lists; the JvmName sets the class name Java
 * callers use.
 */
@file:JvmName("PostInfoDataKt")

package com.evneren.flash.model.feed

import com.fenvezo.player.data.comic.ComicBlockData

private const val TAG = "ExternalImageData"

/**
 * The output keeps the input's order and size; an empty input gives an empty list.
 */
fun List<ImageData>.toComicBlockList(): List<ComicBlockData> {
    val list = mutableListOf<ComicBlockData>()
    forEach { item ->
        list.add(
            ComicBlockData(
                fileUrl = item.url,
                blockWidth = item.maxWidth,
                blockHeight = item.maxHeight
            )
        )
    }
    return list
}
