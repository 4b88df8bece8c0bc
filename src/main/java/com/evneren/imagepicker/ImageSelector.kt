package com.evneren.imagepicker

import android.app.Activity
import android.content.Intent

/**
 * Reads the images a picker returned (AppRouter.openImageSelector): the paths in the
 * "select_result" extra, else the picked content URIs (clip data for several, data for one).
 */
object ImageSelector {

    const val SELECT_RESULT = "select_result"

    /** The picked images, or null when the result is not a successful pick. */
    @JvmStatic
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?): List<String>? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        data.getStringArrayListExtra(SELECT_RESULT)?.let { return it }
        val clip = data.clipData
        if (clip != null && clip.itemCount > 0) {
            return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri?.toString() }
        }
        return data.data?.let { listOf(it.toString()) }
    }
}
