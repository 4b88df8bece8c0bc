package com.evneren.flash.ui.creation.res

import java.io.File
import java.io.FileFilter

// Deletes every visited file and never accepts any of them.
internal object FileCleanupFilter : FileFilter {
    /**
     * When used as a listFiles filter, this empties the directory and returns nothing.
     */
    override fun accept(pathname: File?): Boolean {
        pathname?.deleteRecursively()
        return false
    }
}
