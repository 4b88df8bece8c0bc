/*
 * Configures Glide for the app. applyOptions adds a global listener that reports failed loads to
 * the crash reporter, puts the disk cache in internal cache storage, and starts a thread that
 * clears the app cache at most once per 72 hours, using a shared-preferences timestamp.
 * registerComponents replaces the URL-to-stream loader with one backed by a tuned OkHttp client
 * and adds a loader for emoji text models.
 */
package com.evneren.flash.config

import android.content.Context
import androidx.core.content.edit
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evneren.flash.utils.AppSettings
import com.evneren.flash.widget.emoji.EmojiTextModel
import com.evneren.flash.widget.emoji.EmojiUriModelLoader
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
class FlashAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {

        val reportingRequestListener = CrashReportingRequestListener()
        builder.addGlobalRequestListener(reportingRequestListener)

        // Glide's disk cache is kept in the app's internal cache directory at Glide's default
        // size.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context))
        super.applyOptions(context, builder)

        // 在后台线程中定期清理缓存
        Thread(CacheClearTask(context)).start()
    }

    /**
     * A fresh thread runs this each time applyOptions runs. The first run only stores the current
     * time, so no clear happens until more than 72 hours (259,200,000 ms) have passed since that
     * stamp. For example, with a stamp at T, a launch at T+50h does nothing, and one at T+80h
     * restamps and clears.
     */
    private class CacheClearTask(private val context: Context) : Runnable {
        override fun run() {
            val sp = context.getSharedPreferences("glide_prefs", Context.MODE_PRIVATE)
            val lastClearTime = sp.getLong("last_clear_time", 0L)

            if (lastClearTime == 0L) {
                sp.edit {
                    putLong("last_clear_time", System.currentTimeMillis())
                }
                return
            }

            // 距上次清理超过 72 小时
            if (System.currentTimeMillis() - lastClearTime > 72 * 60 * 60 * 1000L) {
                // The new stamp is stored before clearing, so if clearCache throws, the next
                // attempt still waits another 72 hours.
                sp.edit {
                    putLong("last_clear_time", System.currentTimeMillis())
                }
                AppSettings.clearCache(context)
            }
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The timeouts are 5 s to connect, 30 s per read and 10 s per write, and the pool keeps up
        // to 5 idle connections for 10 minutes each.
        val builder = OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.connectionPool(okhttp3.ConnectionPool(5, 10, TimeUnit.MINUTES))
        // replace drops the earlier GlideUrl-to-InputStream loaders, so every URL image load goes
        // through this client with its network interceptor and event listener factory.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(
            builder.addNetworkInterceptor(com.devtool.network.okhttp.ClientInterceptor())
                .eventListenerFactory(EventListenerFactory).build()))

        // Emoji 模型加载
        registry.append(EmojiTextModel::class.java, InputStream::class.java, EmojiUriModelLoader.Factory())

        super.registerComponents(context, glide, registry)
    }

    object EventListenerFactory : EventListener.Factory {
        /**
         * A new listener is built for each call, so no listener instance is shared between
         * concurrent requests.
         */
        override fun create(call: Call): EventListener {
            return HttpTimingListener()
        }
    }

    private class CrashReportingRequestListener : RequestListener<Any> {
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Any>?, isFirstResource: Boolean): Boolean {
            // Only failures flagged as the first resource are reported, and the posted exception
            // may be null.
            if (isFirstResource) {
                CrashReport.postCatchedException(e)
            }
            // Returning false leaves the failure unhandled here, so Glide still notifies the
            // target as usual.
            return false
        }

        override fun onResourceReady(resource: Any, model: Any, target: Target<Any>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            return false
        }
    }
}
