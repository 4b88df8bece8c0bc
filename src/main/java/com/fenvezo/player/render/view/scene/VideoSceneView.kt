/*
 * A black frame that stacks a PLVideoTextureView, a cover ImageView above it and a skip button on
 * top, and plays one video at a time. addVideo picks a URL off the main thread: the .mu3a variant
 * if a request to it succeeds, otherwise .mp4. It then posts a PlayUrlRunnable that sets the URI
 * and starts playback. The player's prepared, info and completion listeners start playback, fade
 * the cover on the first frame and report the end through onCompletedListener. The paused flag is
 * shared by pause/resume, the listeners and the runnable, so a pause requested while a video is
 * still loading holds once it is ready.
 */
package com.fenvezo.player.render.view.scene

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evneren.flash.R
import com.fenvezo.player.data.MovieVideoData
import com.fenvezo.player.util.ResourceLoader.isUrlReachable
import com.fenvezo.player.util.ResourceLoader.toCdnUrl
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.widget.PLVideoTextureView
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class VideoSceneView(
    context: Context
) : FrameLayout(context, null, 0) {

    private val videoView: PLVideoTextureView = PLVideoTextureView(context)

    /**
     * Public so callers can set a cover image; it hides the video until the first frame renders,
     * then fades to GONE, and nothing in this class shows it again.
     */
    val coverView = ImageView(context)
    private val skipButton = ImageView(context)

    /**
     * The setter applies each new value to both channels of the player.
     */
    var volume: Float = 1f
        set(value) {
            field = value
            videoView.setVolume(value, value)
        }

    /**
     * paused holds the caller's request and is read by the prepared and info listeners and by
     * PlayUrlRunnable; release() clears it together with prepared.
     */
    private var paused = false
    private var prepared = false
    /**
     * PlayUrlRunnable writes prefer-format into this same object after init has already passed it
     * to setAVOptions.
     */
    val options = AVOptions()

    /**
     * Invoked both when playback completes and when the skip button is tapped.
     */
    var onCompletedListener: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.BLACK)
        // addView order sets the z-order: video at the bottom, cover above it, skip button on top;
        // -1 is MATCH_PARENT.
        addView(videoView, -1, -1)
        addView(coverView, -1, -1)
        coverView.setBackgroundColor(Color.BLACK)

        (videoView.layoutParams as? LayoutParams)?.gravity = Gravity.CENTER


        val density = context.resources.displayMetrics.density
        skipButton.setImageResource(R.drawable.btn_tiaoguo_moren)
        skipButton.setOnClickListener {
            // Disabled so a second tap cannot release and invoke the listener again;
            // PlayUrlRunnable re-enables it for the next video.
            skipButton.isEnabled = false
            release()
            onCompletedListener?.invoke()
        }

        // skip button 尺寸
        val skipLp = LayoutParams(
            (density * 64 + 0.5f).toInt(),
            (density * 28 + 0.5f).toInt()
        ).apply {
            // At density 3 the 64x28 dp button is 192x84 px and each 10 dp margin is 30 px; with
            // only RIGHT set, FrameLayout puts it at the top.
            gravity = Gravity.RIGHT
            topMargin = (density * 10f).roundToInt()
            rightMargin = (density * 10f).roundToInt()
        }
        addView(skipButton, skipLp)

        coverView.scaleType = ImageView.ScaleType.FIT_CENTER
        initListeners()
        videoView.setDisplayAspectRatio(1)
        videoView.setLooping(false)
        options.setInteger("mediacodec", 2)
        options.setInteger("accurate-seek", 1)
        options.setInteger("log-level", 4)
        videoView.setAVOptions(options)
    }

    @JvmField
    var job: Job? = null

    fun initListeners() {
        // If a pause was requested, the video stays prepared but unstarted until resume() calls
        // start().
        videoView.setOnPreparedListener {
            if (!paused) {
                videoView.start()
                prepared = true
            }
        }
        videoView.setOnCompletionListener {
            onCompletedListener?.invoke()
        }
        // Returns false for every error code, so no error is marked as handled here.
        videoView.setOnErrorListener(NoOpErrorListener)
        videoView.setOnInfoListener { what, extra ->
            // 3: first video frame rendered
            if (what == 3) {
                coverView.animate().alpha(0f).setDuration(200L).withEndAction {
                    coverView.visibility = View.GONE
                }.start()

                // Catches a pause that arrived after start() but before the first frame showed.
                if (paused) {
                    videoView.pause()
                }
            }
        }
    }


    /**
     * Cancels a lookup still in progress, stops the player and resets both flags, so the next
     * addVideo starts unpaused.
     */
    fun release() {
        job?.cancel()
        videoView.stopPlayback()
        prepared = false
        paused = false
    }

    /**
     * Sets the flag even when nothing is playing, so a video that is still loading is held once it
     * is prepared or rendered.
     */
    fun pause() {
        if (videoView.isPlaying) {
            videoView.pause()
        }
        paused = true
    }

    /**
     * start() runs only after a pause(); otherwise this just clears the flag.
     */
    fun resume() {
        if (paused) {
            videoView.start()
        }
        paused = false
    }

    /**
     * Runs on the view's thread via post(); a playing video is stopped before the new URI is set.
     */
    private class PlayUrlRunnable(private val scene: VideoSceneView, private val url: String) :
        Runnable {
        override fun run() {
            if (scene.videoView.isPlaying) {
                scene.videoView.pause()
                scene.videoView.stopPlayback()
                scene.prepared = false
            }
            // For example, .../clip.mp4 sets prefer-format 2 and .../clip.mu3a sets 1.
            if (url.endsWith("mp4")) {
                scene.options.setInteger("prefer-format", 2)
            } else {
                scene.options.setInteger("prefer-format", 1)
            }
            scene.videoView.setVideoURI(Uri.parse(url.toCdnUrl()))
            if (!scene.paused) {
                scene.videoView.start()
            }
            scene.skipButton.isEnabled = true
        }
    }

    /**
     * Starts [res] in place of the current video; the lookup runs in [job], which release()
     * cancels.
     */
    fun addVideo(res: MovieVideoData) {
        // Cancelling first means an earlier request that is still looking up its URL never posts
        // its runnable.
        job?.cancel()
        // GlobalScope ties the job to no lifecycle, so only cancel() stops it; the launched scope
        // becomes the receiver of the private overload below.
        job = GlobalScope.launch { addVideo(res) }
    }

    private suspend fun CoroutineScope.addVideo(res: MovieVideoData) {
        // Prefer the .mu3a variant when it is reachable, otherwise fall back to .mp4
        val url = async(Dispatchers.IO) {
            // For res.url a/b/clip.mp4 the base is a/b/clip, tried as a/b/clip.mu3a and then
            // a/b/clip.mp4; a URL with no dot keeps the whole string as its base.
            val basePh = res.url.substringBeforeLast('.')
            val mu3ah = "$basePh.mu3a".toCdnUrl()
            // A blocking request with 10 s timeouts; a failure or a non-2xx reply falls through to
            // .mp4.
            if (mu3ah.isUrlReachable()) {
                return@async mu3ah
            }
            "$basePh.mp4".toCdnUrl()
        }.await()
        post(PlayUrlRunnable(this@VideoSceneView, url))
    }


    /**
     * Stateless, so one shared instance serves every view.
     */
    private object NoOpErrorListener : PLOnErrorListener {
        override fun onError(errorCode: Int): Boolean {
            return false
        }
    }
}
