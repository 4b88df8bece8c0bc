/*
 * Turns stored resource paths into full URLs through the address set returned by
 * ServerHolder.getUrls(). It also builds thumbnail URLs by appending size and quality segments
 * when the host is one of the configured hosts. The loaders run a source through toSafeUrl (and
 * thumbnailUrl for bitmaps) and hand the result to Glide, which delivers it to a
 * WeakCallbackTarget or straight into an ImageView. The to…Url conversions return an empty string
 * for null or blank input. isUrlReachable makes a blocking HTTP request, so it is called from
 * Dispatchers.IO.
 */
package com.fenvezo.player.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.ServerHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max

object ResourceLoader {
    /**
     * While false, as here, thumbnailUrl ignores scale and keeps the requested size and quality.
     */
    @JvmStatic
    val isDebugEnabled = false

    @JvmStatic
    fun toSafeUrl(url: String?): String {
        // Inputs shorter than 3 characters are treated like blank ones; all others go through
        // toLocalUrl.
        if (!url.isNullOrBlank() && url.length >= 3) {
            return url.toLocalUrl()
        }
        return ""
    }

    @JvmStatic
    fun String?.toLocalUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toResourceUrl(this)
    }

    @JvmStatic
    fun String?.toOriginalUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toAbsolute(this)
    }

    @JvmStatic
    fun String?.toCdnUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toCdnUrl(this)
    }

    @JvmStatic
    fun String?.toSecureUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toSecureUrl(this)
    }

    @JvmStatic
    fun String?.toPrimaryUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toPrimaryUrl(this)
    }

    @JvmStatic
    fun String?.toBackupUrl(): String {
        if (isNullOrBlank()) {
            return ""
        }
        return ServerHolder.getUrls().toBackupUrl(this)
    }

    // Kotlin callers write these as ResourceLoader.toOriginalUrl(url), the way Java calls the
    // extensions above; each does what its extension does.
    @JvmStatic @JvmName("localUrlOf")
    fun toLocalUrl(url: String?): String = url.toLocalUrl()

    @JvmStatic @JvmName("originalUrlOf")
    fun toOriginalUrl(url: String?): String = url.toOriginalUrl()

    @JvmStatic @JvmName("cdnUrlOf")
    fun toCdnUrl(url: String?): String = url.toCdnUrl()

    @JvmStatic @JvmName("secureUrlOf")
    fun toSecureUrl(url: String?): String = url.toSecureUrl()

    @JvmStatic @JvmName("primaryUrlOf")
    fun toPrimaryUrl(url: String?): String = url.toPrimaryUrl()

    @JvmStatic @JvmName("backupUrlOf")
    fun toBackupUrl(url: String?): String = url.toBackupUrl()

    /**
     * Renamed for the same reason as the wrappers above; defaults match the extension's.
     */
    @JvmStatic @JvmName("thumbnailUrlOf")
    fun thumbnailUrl(url: String, width: Int, height: Int, quality: Int = 80, format: String = "webp", mode: Int = 1): String =
        url.thumbnailUrl(width, height, quality, format, mode)

    /**
     * Read only by thumbnailUrl, and only when isDebugEnabled is true; 0 or less changes nothing.
     */
    @JvmStatic
    var scale = 0F
        set(value) {
            field = value
        }

    @JvmStatic
    fun String.thumbnailUrl(
        width: Int,
        height: Int,
        quality: Int = 80,
        format: String = "webp",
        mode: Int = 1
    ): String {
        if (isEmpty()) {
            return ""
        }

        var qualityV = quality
        var w = width
        var h = height

        // With scale 0.6 and quality 80, quality becomes max(48, 40) = 48, and a 640x480 request
        // (307200 > 131072 px) becomes 384x288. Below 0.5 the sides are halved instead, and at 1
        // or more they stay.
        if (isDebugEnabled && scale > 0) {
            val s = scale
            qualityV = max(qualityV * s, 40f).toInt()

            if ((w * h) > 128 * 1024) {
                if (s < 0.5f) {
                    w = (w * 0.5).toInt()
                    h = (h * 0.5).toInt()
                } else if (s < 1.0f) {
                    w = (w * s).toInt()
                    h = (h * s).toInt()
                }
            }
        }

        val uri = Uri.parse(this)
        val host = uri.host
        // Relative paths (no scheme) and URLs without a host are returned unchanged.
        if (uri.scheme.isNullOrEmpty()) {
            return this
        }
        if (host.isNullOrBlank()) {
            return this
        }

        // Only hosts are compared: each configured base URL is parsed and reduced to its host, and
        // ServerHolder is read again on every call.
        val hostList = listOf(
            ServerHolder.getUrls().getPHost(),
            ServerHolder.getUrls().getCncHost(),
            ServerHolder.getUrls().getResourceHost(),
            ServerHolder.getUrls().getDataHost(),
            ServerHolder.getUrls().getVideoHost(),
            ServerHolder.getUrls().getApiHost(),
            ServerHolder.getUrls().getUvHost(),
            "http://media-bucket.example"
        ).map {
            Uri.parse(it).host
        }.toList()

        if (host in hostList) {
            // vframe/ URLs get only size segments, e.g. width 200 and height 0 appends /w/200; a
            // side of 0 or less is left out.
            return if (this.contains("vframe/")) {
                val urlBuilder = StringBuilder(this)
                if (w > 0) {
                    urlBuilder.append("/w/$w")
                }
                if (h > 0) {
                    urlBuilder.append("/h/$h")
                }
                urlBuilder.toString()
            } else if (this.startsWith("http")) {
                if (!this.contains("?imageView") && !this.contains("&imageView")) {
                    val urlBuilder = StringBuilder(this)
                    if (this.contains("?")) {
                        urlBuilder.append("&")
                    } else {
                        urlBuilder.append("?")
                    }
                    urlBuilder.append("imageView2/$mode")
                    if (w > 0) {
                        urlBuilder.append("/w/$w")
                    }
                    if (h > 0) {
                        urlBuilder.append("/h/$h")
                    }
                    urlBuilder.append("/q/$qualityV/format/$format")
                    urlBuilder.toString()
                } else {
                    this
                }
            } else {
                this
            }
        }

        // Hosts not in the list pass through untouched.
        return this
    }

    @JvmStatic
    fun String.isUrlReachable(): Boolean {
        return try {
            val connection = URL(this).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                connection.responseCode in (200..299)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun loadBitmap(
        context: Context, src: String, callback: TargetCallback<Bitmap>
    ): String {
        // SIZE_ORIGINAL asks Glide for the image at its own size.
        return loadBitmapSized(context, src, callback, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    @JvmStatic
    fun loadBitmapSized(
        context: Context,
        src: String,
        callback: TargetCallback<Bitmap>,
        width: Int,
        height: Int
    ): String {
        if (src.isBlank()) {
            return ""
        }

        // A width or height of 0 or less means original size.
        val w = if (width <= 0) Target.SIZE_ORIGINAL else width
        val h = if (height <= 0) Target.SIZE_ORIGINAL else height

        // Quality 75 with no size segments; the URL actually requested is returned, or an empty
        // string for a blank src.
        val ths = toSafeUrl(src).thumbnailUrl(0, 0, 75)
        Glide.with(context)
            .asBitmap()
            .load(ths)
            .priority(Priority.HIGH)
            .into(WeakCallbackTarget(callback, w, h))
        return ths
    }

    /**
     * Suppressed because the target returned by into() is not kept.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun loadAsFile(context: Context, src: String, callback: TargetCallback<File>) {
        if (src.isBlank()) {
            return
        }
        // Exceptions from Glide.with or the request chain are logged here and not passed to the
        // callback.
        try {
            Glide.with(context)
                .downloadOnly()
                .load(toSafeUrl(src))
                .priority(Priority.HIGH)
                .into(WeakCallbackTarget(callback))
        } catch (e: Exception) {
            Log.e("ResLoader", "loadAsFile:$src", e)
        }
    }

    @JvmStatic
    fun loadInto(src: String, view: ImageView) {
        // No size override, placeholder or error image; the zero values are skipped below.
        loadIntoImageView(src, view, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, 0, 0)
    }

    @JvmStatic
    fun loadIntoImageView(
        src: String,
        view: ImageView,
        width: Int,
        height: Int,
        placeholderRes: Int,
        errorRes: Int
    ) {
        try {
            val requestManager = Glide.with(view)
            var options = RequestOptions()
            // The override applies only when both sides are positive; otherwise Glide sizes the
            // image to the view.
            if (width > 0 && height > 0) {
                options = RequestOptions.overrideOf(width, height)
            }

            val bld = requestManager
                .load(toSafeUrl(src))
                .apply(options)
                .priority(Priority.HIGH)

            // A resource id of 0 or less means none; each step keeps the builder so far, and the
            // last one is loaded.
            val bld2 = if (placeholderRes > 0) {
                bld.placeholder(placeholderRes)
            } else {
                bld
            }

            val bld3 = if (errorRes > 0) {
                bld2.error(errorRes)
            } else {
                bld2
            }

            bld3.into(view)
        } catch (ex: Throwable) {
            Logger.errorWithThrowable("ResLoader", "loadIntoImageView", ex)
        }
    }
}
