package com.evneren.flash.widget.player

import android.net.Uri
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.e.WebUtil
import com.b.a.g_2
import com.b.a.m
import com.b.a.p
import com.evneren.lib.core.app.AppUtils
import java.io.File
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * The server is created lazily by getProxyUrl. Members that use proxyServer directly do nothing,
 * or return 0, until then.
 */
object VideoCacheHelper {
    private var proxyServer: g_2? = null
    /**
     * Urls still wanted. PreloadWorker stops reading once its url is gone from here.
     */
    private val preloadedUrls: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * Oldest first; holds at most 6 preload tasks.
     */
    private val preloadDisposables = LinkedList<PreloadTask>()

    private fun createProxyServer(): g_2{
        if (proxyServer == null) {
            synchronized(this) {
                // Checked again under the lock so concurrent first callers build only one server.
                if (proxyServer == null) {
                    val appContext = AppUtils.getApplication()
                    // externalCacheDir is null when external storage is unavailable, so the
                    // internal cache is used then.
                    val cacheRoot = appContext.externalCacheDir ?: appContext.cacheDir
                    val videoDir = File(cacheRoot, ".videos")

                    val builder = g_2.a_2(appContext)
                    builder.a = m.a(videoDir)
                    builder.b = m.a(FileNameGenerator)

                    val server = g_2(
                        com.b.a.c_2(
                            builder.a,
                            builder.b,
                            builder.c,
                            builder.d,
                            builder.e
                        ))

                    proxyServer = server
                }
            }
        }
        return proxyServer!!
    }

    fun getProxyUrl(videoUrl: String): String {
        return createProxyServer().a(videoUrl)
    }

    fun preloadWithCallback(
        videoUrl: String,
        block: (String) -> Unit
    ): () -> Unit {
        val disposable = Observable.just(videoUrl)
            .map(ProxyUrlMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(
                Consumer<Any> {
                    block(videoUrl)
                })
            .subscribe(ConsumerAdapter(block))
        return {
            disposable.dispose()
        }
    }

    fun preload(videoUrl: String) {
        // A full queue evicts the oldest task. Dropping its url flag also stops the read loop of
        // any task for that same url.
        if (preloadDisposables.size >= 6) {
            val disposable = preloadDisposables.remove()
            if (disposable != null) {
                preloadedUrls.remove(disposable.url)
                disposable.dispose()
            }
        }
        Logger.debug("HttpProxyCacheHelper", "preload:$videoUrl")
        // Set before the subscription so the worker sees the url as wanted from its first chunk.
        preloadedUrls[videoUrl] = true
        val disposable = Observable.just(videoUrl)
            .map(PreloadWorker)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer<Throwable> {
                Logger.errorWithThrowable("HttpProxyCacheHelper", "preload error: $videoUrl", it)
            })
            .doFinally(Action {
                // Clears the url from both structures, including duplicate tasks queued for it.
                preloadedUrls.remove(videoUrl)
                preloadDisposables.removeAll { it.url == videoUrl }
            })
            .subscribe()

        preloadDisposables.add(PreloadTask(disposable, videoUrl))
    }
    
    fun shutdownUrl(videoUrl: String) {
        // Errors are logged and swallowed so this never throws to the caller.
        try {
            proxyServer?.c(videoUrl)
            proxyServer?.d(videoUrl)
        } catch (throwable: Throwable) {
            Logger.errorWithThrowable("HttpProxyCacheHelper", "shutdown:$videoUrl", throwable)
        }
    }
    
    fun shutdownAll() {
        try {
            proxyServer?.a()
        } catch (throwable: Throwable) {
            Logger.errorWithThrowable("HttpProxyCacheHelper", "shutdownAll", throwable)
        }
    }
    
    // Reference counting per url
    fun incrementRefCount(url: String) {
        // Does nothing before the server exists. Counts start from 0 for an unseen url.
        proxyServer?.let { server ->
            synchronized(server.a) {
                val count = server.c.get(url) ?: 0
                server.c.put(url, count + 1)
            }
        }
    }
    
    fun releaseUrl(url: String) {
        proxyServer?.c(url)
    }

    fun getCachedSize(url: String?): Long {
        // Always 0 until the server exists.
        val server = proxyServer ?: return 0
        m.a(url, "Url can't be null!")
        return server.b(url).length()
    }

    class PreloadTask(private val base: Disposable, val url: String) : Disposable {
        
        override fun isDisposed(): Boolean {
            return base.isDisposed()
        }

        override fun dispose() {
            base.dispose()
        }
    }

    object FileNameGenerator : com.b.a.a.c_2 {
        override fun a(url: String?): String {
            // Names files from the url path alone, so host and query do not matter:
            // ".../a/b.mp4?x=1" becomes p.c("/a/b.mp4") + ".mp4". An empty path uses the whole url
            // with no extension.
            val uri = Uri.parse(url)
            val uriPath = uri.path
            return if (uriPath == null || uriPath.isEmpty()) {
                p.c(url)
            } else {
                p.c(uriPath) + "." + uriPath.substringAfterLast('.')
            }
        }
    }
    
    object ProxyUrlMapper : Function<String, String> {
        override fun apply(t: String): String {
            return getProxyUrl(t)
        }
    }
    
    object PreloadWorker : Function<String, Any> {
        override fun apply(t: String): Any {
            return preloadBytes(t)
        }
        
        private fun preloadBytes(url: String): Any {
            // Already cached
            val cachedSizeCache = VideoCacheHelper.getCachedSize(url)
            // Anything already cached counts as preloaded, and no network read is made.
            if (cachedSizeCache > 0L) {
                return cachedSizeCache
            }
            
            // A url the proxy hands back unchanged is not preloaded.
            if (VideoCacheHelper.getProxyUrl(url) == url) {
                // Nothing to preload through the proxy
                return 0
            }
            
            val maxPreloadSize = 1024 * 1024 // 1MB
            var preloadedLength = 0L
            
            var inputStream: InputStream? = null
            try {
                inputStream = WebUtil.openStream(url)
                if (inputStream == null) {
                    return 0
                }
                
                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var readLength: Int
                
                // The size check runs before each read, so at most one more 1 KB chunk follows the
                // cap: up to 1048576 + 1023 bytes. The bytes are discarded; only the count is
                // kept.
                while (preloadedLength < maxPreloadSize && 
                       inputStream.read(buffer).also { readLength = it } != -1) {
                    
                    // Checked after each read, so the chunk read at cancellation is not counted.
                    if (VideoCacheHelper.preloadedUrls[url] != true) {
                        // This video was removed from queue
                        Logger.debug("HttpProxyCacheHelper", "preload cancelled: $url")
                        break
                    }
                    
                    preloadedLength += readLength
                }
                
            } finally {
                // Close failures are ignored so they replace neither the result nor an earlier
                // exception.
                try {
                    inputStream?.close()
                } catch (ignored: Exception) {
                    // Ignore
                }
            }
            
            return preloadedLength
        }
    }
}
