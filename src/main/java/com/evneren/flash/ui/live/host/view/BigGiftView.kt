/*
 * Shows a large gift effect: an SVGA animation played once, together with the sender's name and
 * avatar and the gift name. Setting effectType sizes and places the animation view for the screen,
 * and type -1 needs designWidth and designHeight set first. The view hides itself and fires
 * onEffectCompleteCallback when the animation finishes or 5 seconds after scheduleAutoHide. The
 * two callback classes below also reach it, acting only when their error flag is false.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView
import kotlin.math.min
import kotlin.math.roundToInt

class BigGiftView(context: Context) : ConstraintLayout(context, null, 0) {

    init {
        inflate(context, R.layout.view_live_big_gift, this)
        findCachedView<ConstraintLayout>(R.id.userLayout).visibility = View.INVISIBLE
        // A single loop means onFinished fires after one run and hides the view.
        findCachedView<SVGAImageView>(R.id.effectSvgaView).loops = 1
        findCachedView<SVGAImageView>(R.id.effectSvgaView).callback =
                object : com.opensource.svgaplayer.SVGACallback {
                    override fun onFinished() {
                        hide()
                    }

                    override fun onStep(progress: Double) {

                    }
                }
    }

    private val giftPrefix: String = context.getString(R.string.prefix_send_gift)

    var giftName: String? = null
        set(value) {
            // Null is stored as an empty string, so the label becomes the prefix followed by a
            // space.
            field = value ?: ""
            findCachedView<TextView>(R.id.giftNameView).apply {
                text = "$giftPrefix $field"
            }
        }

    var userName: CharSequence?
        get() = findCachedView<TextView>(R.id.userNameView).text
        set(value) {
            findCachedView<TextView>(R.id.userNameView).text = value
        }

    /**
     * Design size of the effect, read only by effect type -1; set both before effectType.
     */
    @JvmField
    var designWidth: Int = 0
    @JvmField
    var designHeight: Int = 0

    var effectType: Int = 0
        set(value) {
            field = value
            val params =
                findCachedView<SVGAImageView>(R.id.effectSvgaView).layoutParams as FrameLayout.LayoutParams
            val metrics = resources.displayMetrics
            when (effectType) {
                2 -> {
                    // Width is 240/375 of the screen width, so 1080 px gives 691; the view is
                    // square and anchored top-right.
                    params.width = (240 * metrics.widthPixels / 375f).roundToInt()
                    params.height = params.width
                    params.topMargin = (metrics.heightPixels * 0.27093595f).roundToInt()
                    params.gravity = Gravity.RIGHT or Gravity.TOP
                }
                3 -> {
                    val width = min(metrics.widthPixels, metrics.heightPixels)
                    params.topMargin = 0
                    params.width = width
                    params.height = width
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                }
                4 -> {
                    params.topMargin = 0
                    params.bottomMargin = 0
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                }
                -1 -> {
                    // Width scales designWidth against 750, and height keeps the design's aspect
                    // ratio. A 1080 px wide screen with a 750 x 1334 design gives 1080 x 1920, and
                    // the top margin is 0.526 of the leftover height.
                    val width = metrics.widthPixels * designWidth / 750f
                    val height = 1f * width * designHeight / designWidth
                    params.width = width.toInt()
                    params.height = height.toInt()
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    params.topMargin =
                        ((metrics.heightPixels - height) * 0.526f).roundToInt()
                }
            }
            findCachedView<SVGAImageView>(R.id.effectSvgaView).requestLayout()
        }

    var onEffectCompleteCallback: (() -> Unit)? = null

    var avatar: String? = ""
        set(value) {
            field = value
            // A null or blank avatar shows the default image without a Glide request.
            if (value.isNullOrBlank()) {
                findCachedView<ImageView>(R.id.avatarImageView).setImageResource(R.drawable.img_avatar)
                return
            }

            val avatarView = findCachedView<ImageView>(R.id.avatarImageView)

            // The thumbnail is requested at the avatar view's layout width in both dimensions.
            val size = avatarView.layoutParams.width
            val thumbnail = value.thumbnailUrl(size, size)
            val defaultTransform = CenterCrop()
            val roundedCorners = RoundedCornersTransformation(Color.WHITE, 0f, 0, 0, 0)
            Glide.with(this)
                .load(thumbnail)
                .transform(defaultTransform, roundedCorners)
                .placeholder(R.drawable.img_avatar)
                .error(R.drawable.img_avatar)
                .into(findCachedView<ImageView>(R.id.avatarImageView))
        }

    fun scheduleAutoHide() {
        // Each call posts another hide after 5000 ms, so repeated calls can run hide more than
        // once.
        postDelayed({ hide() }, 5000)
    }

    fun hide() {
        // Every call invokes onEffectCompleteCallback, even when the view is already gone.
        visibility = View.GONE
        onEffectCompleteCallback?.invoke()
    }

    override fun onDetachedFromWindow() {
        // Stops the animation so it does not keep running after the view leaves the window.
        findCachedView<SVGAImageView?>(R.id.effectSvgaView)?.let {
            it.stopAnimation()
        }
        super.onDetachedFromWindow()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Works the same way as the lazy id-to-view cache in BgmViewHolder but searches this layout.
     * The unchecked cast fails at the caller if T does not match the view.
     */
    fun <T : View?> findCachedView(viewId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    companion object
}

/**
 * Used as a (Boolean) -> Unit callback: when error is false it starts the 5-second auto-hide, and
 * otherwise it does nothing.
 */
class ScheduleHideCallback(private val giftView: BigGiftView) : (Boolean) -> Unit {
    override fun invoke(error: Boolean) {
        if (!error) {
            giftView.scheduleAutoHide()
        }
    }
}

/**
 * Works like ScheduleHideCallback but hides the view at once when error is false.
 */
class HideEffectCallback(private val giftView: BigGiftView) : (Boolean) -> Unit {
    override fun invoke(error: Boolean) {
        if (!error) {
            giftView.hide()
        }
    }
}
