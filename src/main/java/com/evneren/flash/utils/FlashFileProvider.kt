/*
 * Subclasses FileProvider; its companion builds a private authority string from the application's
 * package name plus ".fileProvider" when the companion is first initialized.
 */
package com.evneren.flash.utils

import androidx.core.content.FileProvider
import com.evneren.lib.core.app.AppContext as AppUtils

class FlashFileProvider : FileProvider() {

    companion object {
        private val AUTHORITY: String

        init {
            AUTHORITY = AppUtils.getApplication().packageName + ".fileProvider"
        }
    }

}
