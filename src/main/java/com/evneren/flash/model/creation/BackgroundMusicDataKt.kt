/*
 * Declares only a private log tag, visible within this file alone.
 */
package com.evneren.flash.model.creation

private const val TAG = "BackgroundMusicData"
