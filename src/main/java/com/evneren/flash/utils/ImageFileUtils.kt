/*
 * Saves bitmaps as images in a named folder under the public DCIM directory, makes them visible to
 * media scanning and reads image dimensions without decoding pixels. saveBitmap delegates to
 * saveBitmapToDir, which picks the format, writes the file, then requests a media scan and sends a
 * scan broadcast.
 */
package com.evneren.flash.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

object ImageFileUtils {

    private val fileNameFormat = SimpleDateFormat("yyyy-MM-dd_HHmmss")

    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, cameraName: String): File? {
        return saveBitmapToDir(context, bitmap, cameraName, Environment.DIRECTORY_DCIM)
    }

    private fun saveBitmapToDir(context: Context, bmp: Bitmap, cameraName: String, pubDir: String): File? {
        // The folder is created when it is missing; if creation fails, opening the output stream
        // below throws an IOException, which returns null.
        val outdir = Environment.getExternalStoragePublicDirectory(pubDir)
        val appDir = File(outdir, cameraName)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        // Bitmaps with an alpha channel are saved as PNG, which keeps transparency; all others are
        // saved as JPEG. Quality 100 matters only for JPEG, because PNG is lossless.
        val compressFormat = if (bmp.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val format = if (compressFormat == Bitmap.CompressFormat.PNG) "png" else "jpg"
        // The name is IMG_, the current time in yyyy-MM-dd_HHmmss, and the extension that matches
        // the chosen format.
        val fileName = "IMG_${fileNameFormat.format(System.currentTimeMillis())}.$format"
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            fos.use {
                bmp.compress(compressFormat, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return null
        }

        try {
            // Errors from the scan request are ignored, and the scan broadcast below is sent
            // either way.
            MediaScannerConnection.scanFile(
                context, arrayOf(file.absolutePath),
                arrayOf(if (compressFormat == Bitmap.CompressFormat.PNG) "image/png" else "image/jpeg"), null
            )
        } catch (e: Exception) {
        }

        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return file
    }

    @JvmStatic
    fun readImageBounds(imageFile: File): BitmapFactory.Options {
        // With inJustDecodeBounds set, decodeFile fills outWidth, outHeight and outMimeType
        // without allocating a bitmap; if decoding fails, the options are returned as they stand.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        } catch (e: Exception) {
        }
        return bounds
    }

    @JvmStatic
    fun readImageBounds(imageFile: String): BitmapFactory.Options {
        val bounds = BitmapFactory.Options()
        // A missing path returns fresh options without any decode attempt.
        if (!File(imageFile).exists()) {
            return bounds
        }
        bounds.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(imageFile, bounds)
        } catch (e: Exception) {
        }
        return bounds
    }

}
