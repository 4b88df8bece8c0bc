/*
 * Holds one compile-time constant debug switch, which is set to false.
 */
package com.fenvezo.player.comic.adapter

object DebugFlags {
    const val DEBUG = false
}
