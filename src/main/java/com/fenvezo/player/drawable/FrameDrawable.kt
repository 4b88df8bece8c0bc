/*
 * Shows one frame of a grid image. Setting file opens a BitmapRegionDecoder on the DecodeExecutor
 * pool. FrameDecodeTask then installs the decoder, reads the image size and queues a decode of the
 * current frame. setCurrentFrame clamps the index and, once a decoder exists, cancels the pending
 * decode and starts a new one. The new bitmap comes back through the handler before invalidation.
 * draw prefers a caller-set frameBitmap cropped by frameRect; otherwise it stretches the last
 * decoded region over the bounds.
 */
package com.fenvezo.player.drawable

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.util.concurrent.Future
import kotlin.math.max

class FrameDrawable : Drawable() {

    private var columns = 1
    private var rows = 1
    private var decodedBitmap: Bitmap? = null
    private val frameRect = Rect()
    /**
     * Set by markDirty. draw recomputes frameRect only while this is set.
     */
    private var dirty = false
    /**
     * Bound to the looper of the constructing thread, if it has one. Decode results and decoder
     * swaps are posted here.
     */
    private var handler: Handler? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Passed to every decodeRegion call on the pool threads.
     */
    val decodeOptions = BitmapFactory.Options()
    var frameBitmap: Bitmap? = null
    var file: File? = null
        set(value) {
            field = value
            if (value == null || value.exists() == false) return
            DecodeExecutor.pool.submit(FrameDecodeTask(this, value))
        }

    var decoder: BitmapRegionDecoder? = null
    var imageWidth = 0
    var imageHeight = 0

    var totalFrames = 0

    internal var currentFrame = 0
    var decodeTask: Future<*>? = null

    init {
        if (Looper.myLooper() != null) {
            this.handler = Handler()
        }
    }

    /**
     * Runs only when rows or columns is 0. getFrameCount then returns totalFrames. Example: an
     * 800x100 image with 8 frames sets rows 8 and columns 1, giving 100x100 frames.
     */
    fun adjustFrameSize() {
        if (columns == 0 || rows == 0) {
            val frameCount = getFrameCount()
            if (frameCount > 0) {
                if (imageWidth > imageHeight) {
                    setRows(frameCount)
                    setColumns(1)
                } else {
                    setColumns(frameCount)
                    setRows(1)
                }
            }
        }
    }

    private fun computeFrameWidth(): Int {
        // Here rows divides the width and columns divides the height. max(1, …) avoids division by
        // zero while either is 0.
        return imageWidth / max(1, rows)
    }

    private fun computeFrameHeight(): Int {
        return imageHeight / max(1, columns)
    }

    fun setColumns(columns: Int) {
        this.columns = columns
        markDirty()
    }

    fun setRows(rows: Int) {
        this.rows = rows
        markDirty()
    }

    fun getFrameCount(): Int {
        return if (rows > 0 && columns > 0) {
            rows * columns
        } else totalFrames
    }

    /**
     * Example: with 6 frames, 9 clamps to 5 and -2 to 0. With zero frames, any input ends as -1,
     * which FrameDecodeTask treats as no frame to decode.
     */
    fun setCurrentFrame(frame: Int) {
        var currentFrame = frame
        if (currentFrame < 0) currentFrame = 0
        else if (currentFrame > getFrameCount() - 1) {
            currentFrame = getFrameCount() - 1
        }
        // An unchanged index neither decodes nor invalidates.
        if (this.currentFrame == currentFrame) return
        this.currentFrame = currentFrame
        decoder?.run {
            decodeFrameAsync(this, computeFrameRect())
        } ?: run {
            markDirty()
        }
    }

    private fun currentRow(): Int {
        if (rows == 0) return -1
        // The index runs across rows cells before moving down. With rows 4, frame 5 is at row 1,
        // column 1.
        return currentFrame / rows
    }

    private fun currentColumn(): Int {
        if (rows == 0) return -1
        return currentFrame % rows
    }

    /**
     * Reuses one Rect. Example: rows 4, columns 2 and a 400x200 image give 100x100 frames, so
     * frame 5 maps to (100,100)-(200,200).
     */
    private fun computeFrameRect(): Rect {
        val row = currentRow()
        val column = currentColumn()
        frameRect.left = column * computeFrameWidth()
        frameRect.top = row * computeFrameHeight()
        frameRect.right = frameRect.left + computeFrameWidth()
        frameRect.bottom = frameRect.top + computeFrameHeight()
        return frameRect
    }

    private fun decodeFrameAsync(decoder: BitmapRegionDecoder, frameRect: Rect) {
        // cancel(true) interrupts a decode still running, so only the newest request is likely to
        // post a result.
        this.decodeTask?.cancel(true)
        // Copied because frameRect is reused and may change before the task runs.
        val region = Rect(frameRect)
        this.decodeTask = DecodeExecutor.pool.submit(Runnable {
            if (decoder.isRecycled) return@Runnable
            var bitmap: Bitmap? = null
            try {
                // FrameDecodeTask recycles an old decoder under this same lock. Checking
                // isRecycled inside the lock stops a decode on a recycled decoder.
                synchronized(decoder) {
                    if (decoder.isRecycled) return@Runnable
                    bitmap = decoder.decodeRegion(region, decodeOptions)
                }
            } catch (e: Exception) {
                Log.e("ImageFrameDrawable", "decodeFrame:decodeRegion", e)
            }
            bitmap?.run {
                val bitmap1 = bitmap
                // With a handler, decodedBitmap is replaced on the handler thread. Without one, it
                // is set from the pool thread.
                if (handler != null) {
                    handler!!.post {
                        this@FrameDrawable.decodedBitmap = bitmap1
                        invalidateSelf()
                    }
                } else {
                    this@FrameDrawable.decodedBitmap = bitmap1
                    invalidateSelf()
                }
            }
        })
    }

    fun markDirty() {
        dirty = true
        invalidateSelf()
    }

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return
        // Draws nothing while the grid has no rows or columns.
        if (rows <= 0 || columns <= 0) return
        val decoder = decoder
        // A live frameBitmap wins: only its frameRect region is drawn into the bounds, and the
        // decoder path is skipped.
        frameBitmap?.run {
            if (!frameBitmap!!.isRecycled) {
                if (dirty) {
                    computeFrameRect()
                    dirty = false
                }
                canvas.drawBitmap(frameBitmap!!, frameRect, bounds, paint)
                return
            }
        }
        decoder?.run {
            if (dirty) {
                computeFrameRect()
                dirty = false
            }
            val decodedBitmap = this@FrameDrawable.decodedBitmap ?: return
            if (decodedBitmap.isRecycled) return
            // The decoded bitmap is already the frame region, so it is stretched whole. It stays
            // the previous frame until a new decode posts.
            canvas.drawBitmap(decodedBitmap, null, bounds, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getIntrinsicHeight(): Int {
        // 0 until FrameDecodeTask has read the image size.
        return computeFrameHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return computeFrameWidth()
    }

    /**
     * Only opening the decoder runs on the decode pool. The rest (swapping in the decoder, reading
     * the image size, filling in missing rows or columns, queueing the current frame's decode) is
     * posted to the drawable's handler, or runs at once on the pool thread when it has none.
     */
    class FrameDecodeTask(private val frame: FrameDrawable, private val file: File) : Runnable {

        override fun run() {
            val newDecoder = try {
                BitmapRegionDecoder.newInstance(file.absolutePath, true)
            } catch (e: Exception) {
                Log.e("ImageFrameDrawable", "FrameDecodeTask:newInstance", e)
                // On failure, the drawable keeps its previous decoder and size.
                return
            }
            val apply = Runnable {
                // Recycling under the old decoder's lock lets a running decode finish first.
                // Decodes queued later see isRecycled and stop.
                frame.decoder?.let { old -> synchronized(old) { old.recycle() } }
                frame.decoder = newDecoder
                frame.imageWidth = newDecoder.width
                frame.imageHeight = newDecoder.height
                frame.adjustFrameSize()
                if (frame.currentFrame >= 0) {
                    frame.decodeFrameAsync(newDecoder, frame.computeFrameRect())
                }
                frame.markDirty()
            }
            val handler = frame.handler
            if (handler != null) handler.post(apply) else apply.run()
        }
    }

}
