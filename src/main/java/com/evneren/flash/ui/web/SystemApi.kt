/*
 * Exposes three native operations to page script: saving an image to the device album, writing
 * plain text to the clipboard, and reading the clipboard's first item as text. doInvoke dispatches
 * on the method name; the save runs as an RxJava chain on the io scheduler, kept in the module's
 * disposables, while the clipboard calls run synchronously and return directly.
 */
package com.evneren.flash.ui.web

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import cn.almenex.common.utils.IoUtils
import cn.almenex.common.utils.Md5Utils
import cn.almenex.common.utils.compress.BitmapLoader
import cn.almenex.common.utils.e.WebUtil
import com.evneren.flash.utils.Gallery
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * 系统功能相关api
 */
class SystemApi : BaseWebModule() {
    override fun getMethodNames(): Array<String> {
        return arrayOf("saveImage", "setClipBoard", "getClipBoard")
    }

    override fun doInvoke(name: String, requestId: String, params: JSONObject): Any? {
        // Without a context nothing runs, and the call returns false instead of null.
        val context = context ?: return false
        when (name) {
            "saveImage" -> {
                val imageUrl = params.optString("url") ?: let {
                    ToastUtils.showToast("图片保存失败")
                    return null
                }
                // Local paths are decoded directly; anything else is treated as a remote URL and
                // first downloaded into the cache directory.
                val task = if (BitmapLoader.isLocalFile(imageUrl)) {
                    Observable.just(imageUrl).map { url ->
                        val bitmap = BitmapLoader.loadBitmap(url)
                        // ARGB_8888 bitmaps are saved as png, any other config as jpg, under a
                        // name stamped with the current milliseconds.
                        val extension = if (bitmap.config == Bitmap.Config.ARGB_8888) {
                            "png"
                        } else {
                            "jpg"
                        }
                        val imageFilePath = Gallery.MediaQuery.saveImageToAlbum(
                            context,
                            bitmap,
                            "AlmeNex_${System.currentTimeMillis()}.$extension"
                        )
                        // A null path from the album save becomes an exception so the doOnError
                        // toast reports the failure.
                        imageFilePath ?: throw NullPointerException()
                    }
                        .subscribeOn(Schedulers.io())
                } else {

                    Observable.just(imageUrl).map { url ->
                        val uri = Uri.parse(url)
                        val uriBuilder = uri.buildUpon()
                        if (uri.scheme == null) {
                            uriBuilder.scheme("http")
                        }

                        // Named by the MD5 of the raw URL, so saving the same URL again reuses the
                        // earlier download.
                        var destFile = File(context.cacheDir, Md5Utils.md5(imageUrl))
                        if (!destFile.exists()) {
                            // Copying into a .dltmp file and renaming only afterwards means the
                            // final name appears only for finished downloads, which the exists
                            // check relies on.
                            val tmpFile =
                                File(context.cacheDir, Md5Utils.md5(imageUrl) + ".dltmp")
                            IoUtils.copyStream(
                                WebUtil.openStream(uriBuilder.build().toString()),
                                FileOutputStream(tmpFile)
                            )
                            tmpFile.renameTo(destFile)
                        }

                        val bitmap = BitmapFactory.decodeFile(destFile.absolutePath)

                        val extension = if (bitmap.config == Bitmap.Config.ARGB_8888) {
                            "png"
                        } else {
                            "jpg"
                        }

                        val imageFilePath = Gallery.MediaQuery.saveImageToAlbum(
                            context,
                            bitmap,
                            "AlmeNex_${System.currentTimeMillis()}.$extension"
                        )
                        imageFilePath ?: throw NullPointerException()
                    }.subscribeOn(Schedulers.io())
                }
                // doOnError shows the failure toast, and the empty error consumer keeps the error
                // from reaching RxJava's global error handler; on success the toast shows the
                // saved path.
                disposables.add(
                    task.doOnError {
                        ToastUtils.showToast("图片保存失败")
                    }.subscribe({ fileName ->
                        ToastUtils.showToast("图片已保存到：${fileName}")
                    }, {})
                )
            }
            "setClipBoard" -> {
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // Skipped when no clipboard service is available; a missing content key writes an
                // empty string.
                clipboardManager?.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        params.optString("content")
                    )
                )
            }
            "getClipBoard" -> {
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clipData = clipboardManager?.primaryClip
                if (clipData != null) {
                    // Null when the clip has no items, otherwise the first item coerced to text;
                    // no clip or no service yields an empty string below.
                    return if (clipData.itemCount == 0) {
                        null
                    } else {
                        clipData.getItemAt(0).coerceToText(context).toString()
                    }
                }
                return ""
            }
        }
        // The save result reaches the user only as a toast, never as this return value.
        return null
    }

    companion object
}
