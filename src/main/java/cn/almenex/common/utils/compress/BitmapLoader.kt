/*
 * Images are decoded in up to three steps. A bounds-only pass reads the size, and a sampled decode
 * shrinks the image by a power of two without going below the fit. A final scaled copy then brings
 * it exactly within the limits. Every decode opens a fresh stream through open and closes it with
 * use. The string-based isLocalFile and loadBitmap work on their own and never apply limits.
 */
package cn.almenex.common.utils.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Decodes the images BitmapCompresser compresses: a file path or a content/file URI, whole or
 * scaled down to fit within maxWidth x maxHeight (a limit of zero or less does not constrain).
 */
object BitmapLoader {

    fun decode(context: Context, uri: Uri): Bitmap {
        return open(context, uri).use { BitmapFactory.decodeStream(it) }
            ?: throw FileNotFoundException("无法解码图片：$uri")
    }

    fun decode(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap {
        // If the header cannot be read, the sizes stay non-positive, fitScale returns 1 and the
        // image is decoded unsampled.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(context, uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        val scale = fitScale(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight)
        var sample = 1
        // For example, 3000x2000 into 1000x1000 gives a scale of 1/3, so the sample becomes 2 and
        // stops before 4, because 1/3*4 > 1; the scale > 0 check keeps the loop from running
        // forever.
        while (scale > 0f && scale * sample * 2 <= 1f) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = open(context, uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw FileNotFoundException("无法解码图片：$uri")
        // Sampling only halves, so the decode can still be too large: 1500x1000 here gives a fit
        // of 2/3, which scales it to 1000x666.
        val fit = fitScale(bitmap.width, bitmap.height, maxWidth, maxHeight)
        if (fit >= 1f) {
            return bitmap
        }
        // Truncation can yield zero for a very thin image, and a bitmap cannot be created with a
        // zero side.
        val width = Math.max(1, (bitmap.width * fit).toInt())
        val height = Math.max(1, (bitmap.height * fit).toInt())
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // createScaledBitmap can hand back the same bitmap, and recycling it then would break the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle()
        }
        return scaled
    }

    /**
     * Returns a factor of at most 1. A limit of zero or less becomes MAX_VALUE, so only the other
     * limit counts.
     */
    private fun fitScale(width: Int, height: Int, maxWidth: Int, maxHeight: Int): Float {
        if (width <= 0 || height <= 0) return 1f
        val sw = if (maxWidth > 0) maxWidth / width.toFloat() else Float.MAX_VALUE
        val sh = if (maxHeight > 0) maxHeight / height.toFloat() else Float.MAX_VALUE
        return Math.min(1f, Math.min(sw, sh))
    }

    private fun open(context: Context, uri: Uri): InputStream {
        // A URI with no scheme is taken as a bare file path, and a URI without a path throws here.
        return if (uri.scheme == null || uri.scheme == "file") {
            java.io.FileInputStream(uri.path!!)
        } else {
            context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        }
    }

    /** True for a path or file:// address, false for anything fetched over the network. */
    fun isLocalFile(url: String): Boolean = url.startsWith("/") || url.startsWith("file://")

    fun loadBitmap(url: String): Bitmap {
        val path = url.removePrefix("file://")
        return BitmapFactory.decodeFile(path) ?: throw FileNotFoundException(path)
    }
}
