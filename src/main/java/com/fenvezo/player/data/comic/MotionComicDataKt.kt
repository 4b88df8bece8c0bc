/*
 * Declares only a private log tag constant for this file.
 */
package com.fenvezo.player.data.comic

private const val TAG = "ComicMotionData"
