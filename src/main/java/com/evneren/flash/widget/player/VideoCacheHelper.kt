/*
 * Manages one shared local caching proxy for video urls and small background prefetches through
 * it. The proxy server is created lazily on first use, with its files under a .videos folder in
 * the app cache; the shutdown, reference and size calls do nothing or return 0 until it exists.
 * preload starts an RxJava job that reads about 1 MB through the proxy on an io thread, keeps at
 * most six jobs and evicts the oldest, and a per-url flag map lets the read loop notice it was
 * evicted.
 */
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
import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.Preconditions
import com.danikula.videocache.ProxyCacheUtils
import com.evneren.lib.core.app.AppContext as AppUtils
import java.io.File
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.LinkedList

object VideoCacheHelper {
    /**
     * Volatile so the unlocked first check in createProxyServer sees a server published by another
     * thread.
     */
    @Volatile private var proxyServer: HttpProxyCacheServer? = null
    /**
     * Holds true for each url whose preload is queued or running; the read loop stops when its
     * entry disappears.
     */
    private val preloadedUrls: MutableMap<String, Boolean> = LinkedHashMap()
    private val preloadDisposables = LinkedList<PreloadTask>()

    private fun createProxyServer(): HttpProxyCacheServer{
        if (proxyServer == null) {
            synchronized(this) {
                if (proxyServer == null) {
                    val appContext = AppUtils.getApplication()
                    val cacheRoot = appContext.externalCacheDir ?: appContext.cacheDir
                    val videoDir = File(cacheRoot, ".videos")

                    val builder = HttpProxyCacheServer.Builder(appContext)
                    builder.cacheRoot = Preconditions.checkNotNull(videoDir)
                    builder.fileNameGenerator = Preconditions.checkNotNull(FileNameGenerator)

                    // The server is built from a Config holding the builder's settings, so disk
                    // usage, source info storage and header injection keep the builder's defaults.
                    val server = HttpProxyCacheServer(
                        com.danikula.videocache.Config(
                            builder.cacheRoot,
                            builder.fileNameGenerator,
                            builder.diskUsage,
                            builder.sourceInfoStorage,
                            builder.headerInjector
                        ))

                    proxyServer = server
                }
            }
        }
        return proxyServer!!
    }

    fun getProxyUrl(videoUrl: String): String {
        return createProxyServer().getProxyUrl(videoUrl)
    }

    fun preloadWithCallback(
        videoUrl: String,
        block: (String) -> Unit
    ): () -> Unit {
        // The url is mapped to its proxy address on an io thread, since the first call may create
        // the server, and the result reaches block on the main thread.
        val disposable = Observable.just(videoUrl)
            .map(ProxyUrlMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(
                Consumer<Any> {
                    // On failure the caller still gets a playable address: the original url.
                    block(videoUrl)
                })
            .subscribe(ConsumerAdapter(block), Consumer<Throwable> { })
        // Calling the returned function before delivery cancels the callback.
        return {
            disposable.dispose()
        }
    }

    fun preload(videoUrl: String) {
        if (preloadDisposables.size >= 6) {
            // With six tasks queued the oldest is dropped: clearing its flag first makes its read
            // loop stop at the next chunk, then disposing cancels the subscription.
            val disposable = preloadDisposables.remove()
            if (disposable != null) {
                preloadedUrls.remove(disposable.url)
                disposable.dispose()
            }
        }
        Logger.debug("HttpProxyCacheHelper", "preload:$videoUrl")
        // The flag is set before subscribing so the worker never finds it missing on its first
        // chunk.
        preloadedUrls[videoUrl] = true
        val disposable = Observable.just(videoUrl)
            .map(PreloadWorker)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer<Throwable> {
                Logger.errorWithThrowable("HttpProxyCacheHelper", "preload error: $videoUrl", it)
            })
            .doFinally(Action {
                preloadedUrls.remove(videoUrl)
                preloadDisposables.removeAll { it.url == videoUrl }
            })
            .subscribe(Consumer<Any> { }, Consumer<Throwable> { })

        preloadDisposables.add(PreloadTask(disposable, videoUrl))
    }
    
    fun shutdownUrl(videoUrl: String) {
        try {
            proxyServer?.release(videoUrl)
            proxyServer?.shutdownClient(videoUrl)
        } catch (throwable: Throwable) {
            Logger.errorWithThrowable("HttpProxyCacheHelper", "shutdown:$videoUrl", throwable)
        }
    }
    
    fun shutdownAll() {
        try {
            proxyServer?.shutdown()
        } catch (throwable: Throwable) {
            Logger.errorWithThrowable("HttpProxyCacheHelper", "shutdownAll", throwable)
        }
    }
    
    // Reference counting per url
    fun incrementRefCount(url: String) {
        // Counts are kept inside the server and updated under its own clients lock.
        proxyServer?.let { server ->
            synchronized(server.clientsLock) {
                val count = server.refCounts.get(url) ?: 0
                server.refCounts.put(url, count + 1)
            }
        }
    }
    
    fun releaseUrl(url: String) {
        proxyServer?.release(url)
    }

    fun getCachedSize(url: String?): Long {
        val server = proxyServer ?: return 0
        Preconditions.checkNotNull(url, "Url can't be null!")
        return server.getCacheFile(url).length()
    }

    /**
     * Pairs a subscription with its url so eviction and cleanup can find it by url.
     */
    class PreloadTask(private val base: Disposable, val url: String) : Disposable {
        
        override fun isDisposed(): Boolean {
            return base.isDisposed()
        }

        override fun dispose() {
            base.dispose()
        }
    }

    object FileNameGenerator : com.danikula.videocache.file.FileNameGenerator {
        override fun generate(url: String?): String {
            // Names files from the url path alone, so host and query do not matter:
            // ".../a/b.mp4?x=1" becomes computeMD5("/a/b.mp4") + ".mp4". An empty path uses the whole url
            // with no extension.
            val uri = Uri.parse(url)
            val uriPath = uri.path
            return if (uriPath == null || uriPath.isEmpty()) {
                ProxyCacheUtils.computeMD5(url)
            } else {
                // Only the last path segment is searched for a dot, so "/v.1/clip" has no
                // extension and "/v/clip.mp4" gives mp4.
                val extension = uriPath.substringAfterLast('/').substringAfterLast('.', "")
                if (extension.isEmpty()) ProxyCacheUtils.computeMD5(uriPath)
                else ProxyCacheUtils.computeMD5(uriPath) + "." + extension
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
            // Any non-empty cache file, even a partial one, counts as preloaded and ends the job.
            if (cachedSizeCache > 0L) {
                return cachedSizeCache
            }
            
            val proxyUrl = VideoCacheHelper.getProxyUrl(url)
            // Equal strings mean the server returned the source url rather than a local proxy
            // address.
            if (proxyUrl == url) {
                // Nothing to preload through the proxy
                return 0
            }
            
            val maxPreloadSize = 1024 * 1024 // 1MB
            var preloadedLength = 0L
            
            var inputStream: InputStream? = null
            try {
                inputStream = WebUtil.openStream(proxyUrl)
                if (inputStream == null) {
                    return 0
                }
                
                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var readLength = 0
                
                // Reads 1024-byte chunks until at least 1 MB (1048576 bytes) has passed,
                // overshooting by less than one buffer; the bytes are discarded, since pulling
                // them through the proxy is what writes them into its cache.
                while (preloadedLength < maxPreloadSize && 
                       inputStream.read(buffer).also { readLength = it } != -1) {
                    
                    if (VideoCacheHelper.preloadedUrls[url] != true) {
                        // This video was removed from queue
                        Logger.debug("HttpProxyCacheHelper", "preload cancelled: $url")
                        break
                    }
                    
                    preloadedLength += readLength
                }
                
            } finally {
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
