package cn.almenex.common.utils.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileNotFoundException

/** Loads pictures that are files on the device (a path or a file:// address). */
object BitmapLoader {

    /** True for a path or file:// address, false for anything fetched over the network. */
    fun isLocalFile(url: String): Boolean = url.startsWith("/") || url.startsWith("file://")

    fun loadBitmap(url: String): Bitmap {
        val path = url.removePrefix("file://")
        return BitmapFactory.decodeFile(path) ?: throw FileNotFoundException(path)
    }
}
