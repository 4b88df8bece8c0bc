/*
 * Shows a comic as a vertical RecyclerView of image blocks, with a layer of FlashView children
 * placed in content coordinates above it and audio cues tied to scroll position. Every scroll
 * event rebuilds an absolute offset from block heights, turns it into progress for listeners,
 * moves the flash layer by the same offset, sets each flash child's progress from the viewport
 * centre, and fires or re-arms music and sound cues as that centre crosses their origin y. setData
 * loads blocks, flash entities and cues, and setMaterial may install an AutoScrollHelper and start
 * audio. While a helper exists, touches are refused and the helper reports progress instead of
 * onScrolled. release stops audio and the helper and empties the blocks.
 */
package com.fenvezo.player.comic.adapter

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvezo.player.audio.MediaManager
import com.fenvezo.player.audio.MusicController
import com.fenvezo.player.flash.view.FlashView
import com.fenvezo.player.data.MovieFlashEntity
import com.fenvezo.player.data.comic.ComicBlockData
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.data.comic.ComicMusicData
import com.google.gson.JsonObject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

open class ComicView(context: Context) : FrameLayout(context, null, 0) {
    /**
     * Holds the block images; its scroll callbacks drive onScrolled through scrollListener.
     */
    internal val blocksView = RecyclerView(context)
    private val blockAdapter: ComicImageAdapter
    private val flashContainer = FrameLayout(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * How many blocks past a newly bound position the bind listener preloads; zero or less turns
     * preloading off.
     */
    var preloadCount = 40
    /**
     * First block index not yet passed to preloadImages; because it starts at 2, the listener
     * never preloads blocks 0 and 1.
     */
    var preloadedIndex = 2

    /**
     * Both callbacks recompute the offset from the layout instead of summing dy, and exceptions
     * are logged so they do not escape into RecyclerView's scroll handling.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            try {
                this@ComicView.onScrolled(computeScrollOffset())
            } catch (e: Exception) {
                Log.e("ComicView", "onScrolled", e)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            try {
                this@ComicView.onScrolled(computeScrollOffset())
            } catch (e: Exception) {
                Log.e("ComicView", "onScrollStateChanged", e)
            }
        }
    }

    var autoScrollHelper: AutoScrollHelper? = null
        /**
         * Replacing the helper, including with null, first stops the old one and cancels its
         * scrollTask.
         */
        private set(value) {
            field?.let {
                it.stop()
                it.scrollTask?.cancel()
                it.scrollTask = null
            }
            field = value
        }

    /**
     * Also copied into each helper that setMaterial creates.
     */
    var onCompleteListener: (() -> Unit)? = null
        set(value) {
            field = value
            autoScrollHelper?.onComplete = value
        }

    val audioPlayer: MusicController = MediaManager(context)
    var audioEnabled = true

    private var comicData: ComicJSONData? = null
    private val layoutManager = LinearLayoutManager(context)
    /**
     * Last offset seen by onScrolled and the base for scrollByOffset's relative scroll; -1 makes
     * the first onScrolled(0) count as a change.
     */
    private var lastScrollY = -1

    var firstImageDrawable: Drawable? = null
        set(value) {
            field = value
            blockAdapter.placeholder = value
        }

    private val textPaint = Paint()

    protected var downY = 0f
    protected var lastTouchY = 0f

    protected var lastTouchX = 0f

    protected var moved = false
    protected var pushProgress = 0f
    protected var pushDistance = 0f
    private var touchStartX = 0f
    private var touchStartY = 0f

    protected var scrollMode = 0

    var overScrollListener: OverScrollListener? = null

    /**
     * Offset divided by the maximum scroll offset; 0 when the content fits in the view.
     */
    var scrollProgress = 0f
        private set

    var progressListener: MovieSceneView.ProgressListener? = null

    /**
     * Receives this view, the new offset and the maximum offset, only when the offset has changed.
     */
    var onScrollListener: ((ComicView, Int, Int) -> Unit)? = null

    init {
        // Uses the screen width, not this view's measured width, as the adapter's container width.
        val imageContainerWidth = context.resources.displayMetrics.widthPixels
        // A click on a block is forwarded as a click on this ComicView.
        blockAdapter = ComicImageAdapter(
            context,
            imageContainerWidth,
            emptyList(),
            View.OnClickListener { performClick() },
        )

        // Full width and wrapped height, centred, so content shorter than the view sits in the
        // vertical middle.
        val frameLayoutParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        frameLayoutParam.gravity = Gravity.CENTER
        addView(blocksView, frameLayoutParam)
        // Added after blocksView, so it draws over the blocks; it stays hidden until
        // setFlashEntities runs.
        addView(flashContainer)
        flashContainer.visibility = GONE
        blocksView.adapter = blockAdapter
        blocksView.layoutManager = layoutManager
        blocksView.addOnScrollListener(scrollListener)
        // Preloads ahead as blocks bind: with preloadCount 40, preloadedIndex 2 and 100 blocks,
        // binding position 0 preloads sublist 2..39 and sets the index to 40; binding position 5
        // next preloads 40..44 and sets it to 45. Exceptions are swallowed so a failed preload
        // never breaks binding.
        blockAdapter.bindListener =
            object : ComicImageAdapter.OnBindListener {
                override fun onBind(position: Int, blockData: ComicBlockData) {
                    val blocks = blockAdapter.blocks
                    if (preloadCount <= 0 || position >= blocks.size || preloadedIndex >= blocks.size) {
                        return
                    }
                    try {
                        if (preloadedIndex < position + preloadCount) {
                            val subList = blocks.subList(
                                preloadedIndex,
                                Math.min(position + preloadCount, blocks.size),
                            )
                            ComicJSONData.preloadImages(
                                context.applicationContext,
                                blockAdapter.viewWidth,
                                subList,
                            )
                        }
                        preloadedIndex = position + preloadCount
                    } catch (e: Exception) {
                    }
                }
            }
        textPaint.textSize = 18f * context.resources.displayMetrics.density
    }

    var placeholderRes: Int
        get() = blockAdapter.placeholderRes
        set(value) {
            blockAdapter.placeholderRes = value
        }

    var errorRes: Int
        get() = blockAdapter.errorRes
        set(value) {
            blockAdapter.errorRes = value
        }

    var onItemLongClickListener: ((ComicBlockData) -> Boolean)?
        get() = blockAdapter.longClickFilter
        set(value) {
            blockAdapter.longClickFilter = value
            blockAdapter.notifyDataSetChanged()
        }

    fun hasAutoScrollHelper(): Boolean = autoScrollHelper != null

    fun resumeAll() {
        audioPlayer.resume()
        autoScrollHelper?.start()
    }

    fun pauseAll() {
        audioPlayer.pause()
        autoScrollHelper?.stop()
    }

    fun release() {
        // the helper's timer ends before the helper is dropped
        autoScrollHelper?.stop()
        audioPlayer.stopAll()
        autoScrollHelper?.onProgress = null
        autoScrollHelper?.onComplete = null
        progressListener = null
        autoScrollHelper = null
        blockAdapter.blocks = emptyList()
    }

    /**
     * Turns an absolute offset into a relative scroll from lastScrollY: at 300,
     * scrollByOffset(500) scrolls by 200.
     */
    fun scrollByOffset(offset: Int) {
        blocksView.scrollBy(0, offset - lastScrollY)
    }

    /**
     * With total height 5000 and view height 1000, the maximum offset is 4000, so a progress of
     * 0.5 scrolls to offset 2000.
     */
    fun scrollByProgress(progress: Float) {
        scrollByOffset((progress * getMaxScrollOffset()).toInt())
    }

    /**
     * Zero or negative when all blocks fit in the view.
     */
    private fun getMaxScrollOffset(): Int = blockAdapter.getTotalHeight() - height

    private fun onScrolled(offset: Int) {
        val maxScrollOffset = getMaxScrollOffset()

        try {
            // When the content fits, stored progress is 0, but the listener is told 1.0, as if
            // reading were complete.
            if (maxScrollOffset <= 0) {
                scrollProgress = 0f
                if (autoScrollHelper == null) {
                    progressListener?.onProgress(1.0f)
                }
            } else {
                // An offset of 1000 with a maximum of 4000 gives 0.25.
                val progress = (offset.toFloat() * 1.0f) / maxScrollOffset
                scrollProgress = progress
                // While a helper exists, its own onProgress callback reports progress instead.
                if (autoScrollHelper == null) {
                    progressListener?.onProgress(progress)
                }
            }
        } catch (e: Exception) {
            Log.e("ComicView", "onScroll", e)
        }

        // Both scroll callbacks can report the same offset; repeats end here, after progress has
        // already been updated.
        if (offset == lastScrollY) {
            return
        }

        onScrollListener?.invoke(this, offset, maxScrollOffset)

        // True when the offset grew, meaning the reader moved forward through the comic.
        val scrollUp = lastScrollY < offset
        lastScrollY = offset
        if (comicData == null) {
            return
        }

        // The flash layer scrolls in step with the blocks, so children placed by content-y margins
        // stay aligned with their blocks.
        flashContainer.scrollY = offset
        // The viewport centre in content coordinates: height 1000 at offset 2000 gives 2500.
        val viewCenter = (height / 2) + offset
        for (index in 0 until flashContainer.childCount) {
            // The cast holds because setFlashEntities adds only FlashViews.
            val child = flashContainer.getChildAt(index) as FlashView
            val topMargin = child.top
            // A zero-height child is skipped to avoid dividing by zero.
            if (child.height == 0) {
            } else {
                // A child with top 2300 and height 400 gets progress 0.5 at centre 2500; values
                // are clamped to 0..1.
                val progress = (viewCenter - topMargin).toFloat() / child.height.toFloat()
                if (progress < 0.0f) {
                    child.currentProgress = 0.0f
                } else if (progress <= 1.0f) {
                    child.currentProgress = progress
                } else {
                    child.currentProgress = 1.0f
                }
            }
        }

        if (audioEnabled) {
            if (scrollUp) {
                // lastMusic is the previous list entry, whether or not it was triggered, so
                // starting one music clears only that neighbour's playing flag.
                var lastMusic: ComicMusicData? = null
                comicData?.musics?.forEach { musicData ->
                    if (!musicData.isPlayed && !musicData.playing && viewCenter > musicData.origin.y) {
                        musicData.isPlayed = true
                        musicData.playing = true
                        lastMusic?.let { it.playing = false }
                        try {
                            audioPlayer.playLooping(musicData.musicUrl)
                        } catch (e: Exception) {
                        }
                    }
                    lastMusic = musicData
                }

                // Each sound fires once per forward crossing; its playing flag is held for
                // musicDuration seconds (2.5 becomes 2500 ms) by a ResetPlayingTask posted on this
                // view.
                comicData?.sounds?.forEach { soundData ->
                    if (!soundData.isPlayed && viewCenter > soundData.origin.y) {
                        // isPlayed is set even while the sound is still flagged as playing, so
                        // that crossing is used up with no new playback.
                        soundData.isPlayed = true
                        if (!soundData.playing) {
                            soundData.playing = true
                            try {
                                audioPlayer.playEffect(soundData.musicUrl)
                            } catch (e: Exception) {
                            }
                            postDelayed(
                                ResetPlayingTask(soundData),
                                (soundData.musicDuration * 1000).toLong(),
                            )
                        }
                    }
                }
            } else {
                // Moving back above a cue's origin re-arms it, so crossing forward again replays
                // it.
                comicData?.musics?.forEach { musicData ->
                    if (musicData.isPlayed && viewCenter < musicData.origin.y) {
                        musicData.isPlayed = false
                    }
                }

                comicData?.sounds?.forEach { soundData ->
                    if (soundData.isPlayed && viewCenter < soundData.origin.y) {
                        soundData.isPlayed = false
                    }
                }
            }
        }

        // Requests a redraw.
        invalidate()
    }

    fun setData(data: ComicJSONData) {
        comicData = data
        // Blocks are set before onScrolled(0), so the maximum offset uses the new heights.
        blockAdapter.blocks = data.blocks
        // A null entity list leaves the existing flash children in place.
        data.flashEntities?.let { setFlashEntities(it) }
        onScrolled(0)
        playBgm()
    }

    /**
     * Null or blank URLs are ignored, and playback failures are swallowed.
     */
    fun playBgm() {
        val musicUrl = comicData?.bgm?.musicUrl
        if (!musicUrl.isNullOrBlank()) {
            try {
                audioPlayer.playLooping(musicUrl)
            } catch (e: Exception) {
            }
        }
    }

    var imageLoader: ((String, ImageView, Int, Int, Int) -> Unit)?
        get() = blockAdapter.imageBinder
        set(value) {
            blockAdapter.imageBinder = value
        }

    /**
     * Changes only the images; comicData, and with it the cues and flash entities, stays the same.
     */
    fun setBlocks(blocks: List<ComicBlockData>) {
        blockAdapter.blocks = blocks
        blockAdapter.notifyDataSetChanged()
    }

    /**
     * The last object passed to setMaterial, kept so restartMaterial can apply it again.
     */
    private var material: JsonObject? = null
    private var audioUrl: String? = null
    /**
     * Set when the user-music callback reports playback that did not complete; cleared when the
     * audio URL changes.
     */
    private var musicStopped = false

    /**
     * Re-arms every cue and then re-applies the stored material and background music; with no
     * material stored, only the reset happens.
     */
    fun restartMaterial() {
        resetMusicPlayed()
        val currentMaterial = material ?: return
        setMaterial(currentMaterial, true)
        playBgm()
    }

    fun resetMusicPlayed() {
        comicData?.musics?.forEach { musicData ->
            musicData.isPlayed = false
            musicData.playing = false
        }
        comicData?.sounds?.forEach { soundData ->
            soundData.playing = false
            soundData.isPlayed = false
        }
    }

    /**
     * With start false, the object is only stored. Volumes in 0..100 are scaled to 0..1, so 80
     * becomes 0.8. Any existing helper is dropped before a new one is built from "scrolls". With
     * audio_url set, the helper starts from the playback callback, and also at once if earlier
     * playback had not completed; with no audio_url it starts at once.
     */
    fun setMaterial(jsonObject: JsonObject, start: Boolean = true) {
        material = jsonObject
        if (!start) {
            return
        }
        // A key holding a value of the wrong kind makes Gson's accessor throw.
        val audioUrl = jsonObject["audio_url"]?.asString
        val audioVolume = jsonObject["audio_volume"]?.asFloat
        val effectVolume = jsonObject["volume"]?.asFloat
        val bgmUrl = jsonObject["bgm_url"]?.asString
        val bgmVolume = jsonObject["bgm_volume"]?.asFloat
        val scrollsArray = jsonObject["scrolls"]?.asJsonArray
        stopAutoScroll()
        if (scrollsArray != null) {
            autoScrollHelper = AutoScrollHelper(this, scrollsArray).apply {
                onProgress = { progress -> progressListener?.onProgress(progress) }
                onComplete = onCompleteListener
            }
        }
        bgmVolume?.let { audioPlayer.setBgmVolume(it / 100.0f) }
        effectVolume?.let { audioPlayer.setVolume(it / 100.0f) }
        audioVolume?.let { audioPlayer.setUserVolume(it / 100.0f) }
        if (this.audioUrl != audioUrl) {
            musicStopped = false
        }
        this.audioUrl = audioUrl
        if (audioUrl != null) {
            if (musicStopped) {
                autoScrollHelper?.start()
            }
            // The callback starts the helper and records whether playback reached completion.
            audioPlayer.playUserMusic(audioUrl) { isCompletion ->
                autoScrollHelper?.start()
                musicStopped = !isCompletion
            }
        } else {
            autoScrollHelper?.start()
        }
        if (bgmUrl != null) {
            audioPlayer.playBgmMusic(bgmUrl)
        }
        // Scrolls back to offset 0 by moving -lastScrollY.
        scrollByOffset(0)
    }

    /**
     * The setter also cancels the old helper's scrollTask.
     */
    fun stopAutoScroll() {
        autoScrollHelper?.stop()
        autoScrollHelper = null
    }

    /**
     * Entities with a non-positive width or height are skipped; the others are placed at their
     * rounded startX and startY as margins in content coordinates.
     */
    private fun setFlashEntities(entities: List<MovieFlashEntity>) {
        flashContainer.removeAllViews()
        flashContainer.visibility = VISIBLE
        for (entity in entities) {
            if (entity.properties.width <= 0.0f) {
            } else if (entity.properties.height <= 0.0f) {
            } else {
                val child = FlashView(context)
                child.setData(entity)
                val width = child.layoutWidth
                val layoutParam = FrameLayout.LayoutParams(width, child.layoutHeight)
                layoutParam.topMargin = child.startY.roundToInt()
                layoutParam.leftMargin = child.startX.roundToInt()
                flashContainer.addView(child, layoutParam)
            }
        }
    }

    /**
     * While a helper exists, every touch is refused without reaching the children. Action codes 0,
     * 1, 2 and 3 are down, up, move and cancel. On move, this view keeps the gesture from the
     * parent only if it can scroll in the drag's main direction: dx 10 and dy 30 with the finger
     * moving up checks canScrollVertically(1).
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        if (hasAutoScrollHelper()) {
            return false
        }

        var intercept = false
        when (ev.action) {
            0 -> {
                touchStartX = ev.x
                touchStartY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            1, 3 -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            2 -> {
                val x = ev.x
                val y = ev.y
                val dx = abs(x - touchStartX)
                val dy = abs(y - touchStartY)
                intercept = (
                    dx > dy && canScrollHorizontally(if (touchStartX > x) 1 else -1)
                    ) || (
                    dy >= dx && canScrollVertically(if (touchStartY > y) 1 else -1)
                    )
                parent?.requestDisallowInterceptTouchEvent(intercept)
            }
        }

        val handledBySuper = super.dispatchTouchEvent(ev)
        // Reports the event as handled when this view claimed the gesture, even if the children
        // did not use it.
        return handledBySuper || intercept
    }

    /**
     * Horizontal checks fall back to the inherited View implementation.
     */
    override fun canScrollVertically(direction: Int): Boolean =
        blocksView.canScrollVertically(direction)

    /**
     * First returns a child that lies fully inside the viewport or covers all of it, then one
     * covering at least half the height. With height 1000, a child from -300 to 600 overlaps by
     * 600, which is at least 500. Every child tag must be a ComicBlockData.
     */
    fun findVisibleBlock(): ComicBlockData? {
        for (index in 0 until blocksView.childCount) {
            val child = blocksView.getChildAt(index)
            if (child.top >= 0 && child.bottom <= height ||
                child.top <= 0 && child.bottom >= height
            ) {
                return child.tag as ComicBlockData
            }
        }

        for (index in 0 until blocksView.childCount) {
            val child = blocksView.getChildAt(index)
            val intersectionHeight = min(child.bottom, height) - max(child.top, 0)
            if (intersectionHeight >= height / 2) {
                return child.tag as ComicBlockData
            }
        }

        return null
    }

    /**
     * Sums the scaled heights of the blocks above the first visible one and subtracts that block's
     * top: heights 800 and 1200, with top -150, give 2150. With no visible item the position is
     * -1, so the result is 0.
     */
    private fun computeScrollOffset(): Int {
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        var offset = 0
        for (index in 0 until firstVisibleItemPosition) {
            offset += blockAdapter.getScaledHeight(index)
        }

        return offset - (layoutManager.findViewByPosition(firstVisibleItemPosition)?.top ?: 0)
    }

    interface OverScrollListener {
        fun onOverScrolled(position: Int)

        fun onOverScrollProgress(position: Int, progress: Float)

        fun onOverScrollReleased(position: Int)
    }

    companion object
}
