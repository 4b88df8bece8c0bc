/*
 * Compresses a batch of images on a shared pool of background threads and reports progress through
 * a listener. A Builder collects source paths, size bounds, quality, an optional output directory
 * and a listener, then builds an instance. Its start() hands one task per image to the pool and
 * blocks until those tasks end. Each task copies the batch settings into its CompressInfo, picks
 * an output file, decodes the source with BitmapLoader, writes it with Bitmap.compress and calls
 * the listener. Any throwable goes to onError, so listener methods run on pool threads, possibly
 * several at once.
 */
package cn.almenex.common.utils.compress

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.CancellationSignal
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * 图片压缩
 */
class BitmapCompresser private constructor(
    private val context: Context,
    val infos: List<CompressInfo>,
    val maxWidth: Int,
    val maxHeight: Int,
    val maxFileSize: Long,
    val quality: Int,
    private val listener: CompressListener
) {

    /**
     * Set only by Builder.build; when it is null, each output file goes next to its source.
     */
    private var outputDir: File? = null

    /**
     * Checked before each task is submitted and again before each decode; a decode already running
     * is not interrupted.
     */
    val cancellationSignal = CancellationSignal()

    companion object {
        // One cached pool is shared by every compressor, so idle threads are reused across
        // batches.
        @JvmField
        val executor: ExecutorService = Executors.newCachedThreadPool(CompressThreadFactory)
    }

    /**
     * The latch starts at the number of images, and each task counts down once in its finally
     * block. await therefore returns once every submitted task has ended, whether it succeeded or
     * not. With no images it returns at once.
     */
    fun start() {
        val count = infos.size
        Log.i("BitmapCompresser", "onStart")
        listener.onStart()
        val latch = CountDownLatch(count)
        for (info in infos) {
            if (cancellationSignal.isCanceled) return
            executor.execute(CompressInfoTask(info, latch))
        }
        latch.await()
        Log.i("BitmapCompresser", "onComplete")
    }

    private fun reportError(e: Throwable) {
        Log.e("BitmapCompresser", "compress onError", e)
        listener.onError(e)
    }

    private fun compressInfo(info: CompressInfo) {
        info.maxWidth = maxWidth
        info.maxHeight = maxHeight
        info.maxFileSize = maxFileSize
        info.quality = quality
        var resultFile = info.resultPath
        if (resultFile == null) {
            val uri = Uri.parse(info.originPath)
            // A URI with no path part throws here; CompressInfoTask catches it and reports it
            // through onError.
            val path = uri.path ?: throw FileNotFoundException("$uri not exists")
            val file = File(path)
            val fileName = file.name
            val dir = outputDir ?: file.parentFile
            val extension = info.format.name.lowercase()
            resultFile = File(dir, "$fileName-compressed.$extension")
        }
        info.resultPath = resultFile
        listener.onCompressStart(info)
        // success is the Boolean that Bitmap.compress returns; a cancelled info skips decoding and
        // is reported as an error.
        val success = if (cancellationSignal.isCanceled) false else {
            val bitmap = if (info.maxWidth <= 0 && info.maxHeight <= 0)
                BitmapLoader.decode(context, Uri.parse(info.originPath))
            else
                BitmapLoader.decode(context, Uri.parse(info.originPath), info.maxWidth, info.maxHeight)
            info.resultWidth = bitmap.width
            info.resultHeight = bitmap.height
            resultFile.outputStream().use { bitmap.compress(info.format, info.quality, it) }
        }
        if (success) {
            listener.onCompressSuccess(info)
        } else {
            reportError(RuntimeException("unknown"))
        }

    }

    /**
     * Catches every Throwable, so one failing image neither ends the pool thread nor leaves the
     * latch short of a count.
     */
    private inner class CompressInfoTask(private val info: CompressInfo, private val latch: CountDownLatch) : Runnable {

        override fun run() {
            try {
                compressInfo(info)
            } catch (e: Throwable) {
                reportError(e)
            } finally {
                latch.countDown()
            }
        }
    }

    interface CompressListener {

        fun onStart()

        fun onError(e: Throwable)

        fun onCompressStart(info: CompressInfo)

        fun onCompressSuccess(info: CompressInfo)

    }

    class StartTask(private val compressor: BitmapCompresser) : Runnable {

        override fun run() {
            compressor.start()
        }

    }

    open class DefaultCompressListener : CompressListener {
        override fun onStart() {}

        override fun onError(e: Throwable) {}

        override fun onCompressStart(info: CompressInfo) {}

        override fun onCompressSuccess(info: CompressInfo) {}

    }

    class Builder(private val context: Context) {

        private val infos = ArrayList<CompressInfo>()

        var maxWidth = 0

        var maxHeight = 0

        var maxFileSize = 0L

        var quality = 90

        private var outputDir: File? = null

        private var listener: CompressListener? = null

        private fun addPath(path: String): Builder {
            val info = CompressInfo(if (path.startsWith("/")) Uri.fromFile(File(path)).toString() else path)
            infos.add(info)
            return this
        }

        fun addPaths(paths: Collection<String>): Builder {
            paths.forEach { addPath(it) }
            return this
        }

        fun setOutputDir(dir: File): Builder {
            this.outputDir = dir
            return this
        }

        fun setListener(listener: CompressListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BitmapCompresser {
            // Keeps the application context, so running tasks do not hold the caller's Activity.
            val ctx = context.applicationContext
            val listener = listener ?: DefaultCompressListener()
            return BitmapCompresser(ctx, infos, maxWidth, maxHeight, maxFileSize, quality, listener).also {
                it.outputDir = this.outputDir
            }
        }

    }

    data class CompressInfo(
        val originPath: String,
        var resultPath: File? = null,
        var maxWidth: Int = 0,
        var maxHeight: Int = 0,
        var maxFileSize: Long = 0,
        var quality: Int = 9,
        val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    ) {
        var resultWidth: Int = 0

        var resultHeight: Int = 0

        override fun toString(): String {
            return "CompressInfo(originPath='$originPath', resultPath=$resultPath, maxWidth=$maxWidth, " +
                    "maxHeight=$maxHeight, maxFileSize=$maxFileSize, quality=$quality, format=$format, " +
                    "resultWidth=$resultWidth, resultHeight=$resultHeight)"
        }
    }

    private object CompressThreadFactory : ThreadFactory {

        override fun newThread(runnable: Runnable?): Thread {
            return Thread(runnable, "BitmapCompresser")
        }

    }
}
