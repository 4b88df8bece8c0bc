package com.evneren.flash.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The system's settings page of this app, and the app's caches. */
object AppSettings {

    /** Opens the system page where the user grants this app its permissions. */
    fun openSettings(context: Context) = jumpToAppInfoPage(context)

    fun jumpToAppInfoPage(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Deletes the files of the app's internal and external cache directories. */
    fun clearCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
