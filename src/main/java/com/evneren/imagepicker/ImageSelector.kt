package com.evneren.imagepicker

import android.app.Activity
import android.content.Intent

/**
 * Reads the pictures the picker returned (ImageSelectorActivity, opened by
 * AppRouter.openImageSelector): the file paths in the "select_result" extra.
 */
object ImageSelector {

    const val SELECT_RESULT = "select_result"

    /** The picked file paths, or null when the result is not a successful pick. */
    @JvmStatic
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?): List<String>? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        return data.getStringArrayListExtra(SELECT_RESULT)
    }
}
