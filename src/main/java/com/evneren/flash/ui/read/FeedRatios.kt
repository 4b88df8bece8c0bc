/*
 * Maps feed item types to width/height ratios: 9/13 portrait for most, 19/12 landscape for types 4
 * and 13.
 */
package com.evneren.flash.ui.read

object FeedRatios {
    val ratios: Map<Int, Float> = mapOf(
        2 to 9f / 13f,
        14 to 9f / 13f,
        4 to 19f / 12f,
        13 to 19f / 12f,
        8 to 9f / 13f,
        12 to 9f / 13f,
        10 to 9f / 13f,
        9 to 9f / 13f,
        11 to 9f / 13f,
        7 to 9f / 13f
    )
}
