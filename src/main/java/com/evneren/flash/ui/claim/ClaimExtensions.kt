package com.evneren.flash.ui.claim

import com.fenvezo.player.util.ResourceLoader

/** The thumbnail address of [url] at [width] x [height] (ResourceLoader's String.thumbnailUrl). */
fun ResourceLoader.thumbnailUrl(url: String, width: Int, height: Int): String = url.thumbnailUrl(width, height)
