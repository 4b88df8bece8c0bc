/*
 * Maps a video URL to its VideoCacheHelper proxy URL; downloadVideo applies this before checking
 * for a local file.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.widget.player.VideoCacheHelper
import io.reactivex.functions.Function

object VideoUrlMapper : Function<String, String> {
                override fun apply(t: String): String {
                    return VideoCacheHelper.getProxyUrl(t)
                }
            }
