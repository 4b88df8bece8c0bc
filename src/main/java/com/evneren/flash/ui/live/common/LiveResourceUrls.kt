package com.evneren.flash.ui.live.common

import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl as sizedUrl
import com.fenvezo.player.util.ResourceLoader.toBackupUrl as backupUrl

/*
 * The live screens call the URL helpers of ResourceLoader in the static form
 * ResourceLoader.xxx(url, ...); ResourceLoader declares them as String extensions, so these forward to them.
 */

/** The url resized by the image server to width x height. */
fun ResourceLoader.thumbnailUrl(url: String, width: Int, height: Int): String = url.sizedUrl(width, height)

/** The url on the backup host. */
fun ResourceLoader.toBackupUrl(url: String?): String = url.backupUrl()

/** An avatar url made safe to load (null or too short gives ""). */
fun ResourceLoader.avatarUrl(url: String?): String = toSafeUrl(url)

/** A gift icon url made safe to load (null or too short gives ""). */
fun ResourceLoader.giftIconUrl(url: String?): String = toSafeUrl(url)
