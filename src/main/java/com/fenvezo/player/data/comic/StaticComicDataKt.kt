/*
 * Declares only a file-private string constant named TAG.
 */
package com.fenvezo.player.data.comic

private const val TAG = "StaticComicData"
