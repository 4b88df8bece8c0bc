/*
 * Full-screen background layer for playback. onDataChanged turns each background action into an
 * image, a solid color or an animated flash layer, and sets the transition effect. onTimeChanged
 * advances flash playback and reloads the drawable when it asks for it. applyAlphaProgress drives
 * the enter fade; under the dark curtain it also updates dimAlpha and invalidates effectDelegate.
 * The flash layer keeps a 750x1334 design size and is scaled to cover the view.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.FlashContainer
import com.fenvezo.player.flash.view.FlashView
import com.fenvezo.player.drawable.PlaceholderDrawable
import com.fenvezo.player.data.MovieFlashEntity
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.BgBlockAction
import com.fenvezo.player.data.action.BgColorAction
import com.fenvezo.player.data.action.BgDynamicAction
import com.fenvezo.player.data.action.BgImageAction
import com.fenvezo.player.data.enums.PassEffectType
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.StringParser
import kotlin.math.max

class BackgroundView(context: Context) : ActionView(context) {

    override val actionType: ActionType = ActionType.Background

    val paint = Paint()
    private val backgroundDrawable = PlaceholderDrawable()
    private val flashContainer = FlashContainer(context)

    var effectDelegate: ViewGroup? = null
    var effect: PassEffectType = PassEffectType.DARK_CURTAIN
        set(value) {
            field = value
            enterDuration = if (value == PassEffectType.DARK_CURTAIN) 1500 else 500
        }

    /**
     * Written only by applyAlphaProgress and onEnterComplete: -1 before progress starts, 1 -
     * progress within 0..1, and 2 past the end or once entering completes.
     */
    var dimAlpha: Float = 1f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)


        val color1 = Color.argb(200, 0, 0, 0)
        val color2 = 0
        val colors = intArrayOf(color2, Color.BLACK, color2)
        val positions = floatArrayOf(0f, 0.5f, 1.0f)
        // Transparent at both ends and black in the middle, spread over twice the view width;
        // CLAMP keeps the end color beyond the span. It is rebuilt on every size change because
        // the span depends on the width.
        paint.setShader(LinearGradient(0f, 0f, (width * 2).toFloat(), 0f, colors, positions, Shader.TileMode.CLAMP))

        // Cover scaling uses the larger ratio, so the layer fills the view and overflows on the
        // other axis; a 1080x1920 view gives max(1.44, 1.439) = 1.44.
        val scale = max(w / 750f, h / 1334f)
        flashContainer.scaleY = scale
        flashContainer.scaleX = scale

    }

    init {
        // Centering matters because scaleX and scaleY pivot on the view's center by default, so
        // the scaled layer stays centered.
        addView(flashContainer, 750, 1334)
        (flashContainer.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        background = backgroundDrawable
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Also accepts the placeholder drawable so that its invalidation and scheduling requests
        // reach this view.
        return super.verifyDrawable(who) || who == backgroundDrawable
    }

    override fun onDataChanged(action: BaseAction?) {
        super.onDataChanged(action)
        if (action == null) return
        // Every branch sets the effect, defaulting to NONE, which also resets enterDuration. The
        // image branches clear the flash layer, while the dynamic branch fills it and also loads a
        // still image. Any other action type throws.
        when (action) {
            is BgBlockAction -> {
                // Block images go through toOriginalUrl first; plain image actions pass their path
                // as given.
                setImageSrc(ResourceLoader.toOriginalUrl(action.img))
                effect = action.passEffect ?: PassEffectType.NONE
                setFlashData(null)
            }
            is BgImageAction -> {
                setImageSrc(action.img)
                effect = action.passEffect ?: PassEffectType.NONE
                setFlashData(null)
            }
            is BgColorAction -> {
                // An unparsable color is swallowed and the previous color stays, but the bitmap is
                // cleared either way.
                try {
                    val color = StringParser.parseColor(action.color, 0)
                    backgroundDrawable.paint2.color = color
                } catch (e: Exception) {
                }
                backgroundDrawable.bitmap = null
                setFlashData(null)
                effect = action.passEffect ?: PassEffectType.NONE
            }
            is BgDynamicAction -> {
                setFlashData(action.entities)
                setImageSrc(action.img)
                effect = action.passEffect ?: PassEffectType.NONE
            }
            else -> {
                throw IllegalArgumentException("不支持的数据")
            }
        }
    }

    fun setImageSrc(src: String) {
        // The path is stored on the drawable, then a 750x1334 thumbnail of it is loaded into that
        // same drawable.
        backgroundDrawable.resourcePath = src
        ResourceLoader.loadBitmapSized(context, ResourceLoader.thumbnailUrl(src, 750, 1334), backgroundDrawable, 750, 1334)
    }

    fun setFlashData(list: List<MovieFlashEntity>?) {
        // A non-empty list replaces the flash views already present. A null or empty list
        // clears them and hides the layer.
        flashContainer.removeAllViews()
        if (list.isNullOrEmpty()) {
            flashContainer.visibility = View.GONE
            return
        }
        for (item in list) {
            val flashView = FlashView(context)
            flashView.setData(item)
            flashContainer.addView(flashView)
        }
        flashContainer.visibility = View.VISIBLE
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas == null) return
        super.dispatchDraw(canvas)
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)
        // Flash frames advance only while both this view and the flash layer are visible; a time
        // that arrives while either is hidden is dropped.
        if (flashContainer.visibility == View.VISIBLE && this.visibility == View.VISIBLE) {
            flashContainer.setCurrentPlayTime(time)
        }
        // Checked on every tick, so a drawable that flags itself for reload is refreshed on the
        // next time update.
        if (backgroundDrawable.needsReload) {
            backgroundDrawable.reload(context)
        }
    }

    override fun applyAlphaProgress(progress: Float) {
        if (effect == PassEffectType.DARK_CURTAIN) {
            // Example: progress 0.25 gives dimAlpha 0.75, and 0.75 is passed on, so the base fade
            // moves three times as fast as the dim.
            dimAlpha = if (progress < 0) -1f else (if (progress <= 1f) 1f - progress else 2f)
            effectDelegate?.invalidate()
            super.applyAlphaProgress(3 * progress)
        } else {
            super.applyAlphaProgress(progress)
        }
    }

    override fun onEnterComplete() {
        super.onEnterComplete()
        // Forces the finished state whatever the last progress value was: dim at its past-end
        // value 2, fully visible and opaque.
        dimAlpha = 2f
        this.visibility = View.VISIBLE
        this.alpha = 1f
        invalidate()
    }


}
