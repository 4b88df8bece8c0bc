/*
 * Provides a full-screen launch overlay that starts hidden, plays a one-shot SVGA animation over a
 * white background, and then removes itself. When playback first advances it hides the static
 * launch image and drops any pending dismissRunnable on the shared mainHandler. Near the end of
 * playback it grows an accent-colored circle from the screen center, fades the whole view out, and
 * calls dismiss. dismiss detaches the view, notifies onCompleteListener and sets the
 * companion-wide dismissed flag, which stays set until resetDismissed is called.
 */
package com.evneren.flash.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGACallback
import kotlinx.android.synthetic.main.view_launch_svga.view.*

class LaunchAnimateView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * A Handler built without a Looper binds to the looper of the thread that first touches
         * the companion, and it is shared by every instance.
         */
        val mainHandler = Handler()
        /**
         * Set only by dismiss and cleared only by resetDismissed, so it outlives any single view.
         */
        private var dismissed = false
        val isDismissed: Boolean
            get() = dismissed
        fun resetDismissed() {
            dismissed = false
        }
    }

    var launched = false
    private var startRadius = 0F
    private var endRadius = 0F
    private var circleRadius = 0F
    private val circlePaint = Paint()
    private val backgroundPaint = Paint()
    // Replacing the animator cancels the previous one. onStep also uses a null check here as the
    // one-time guard for starting the reveal.
    private var circleAnimator: ValueAnimator? = null
        set(value) {
            if (field == value) {
                return
            }
            field?.cancel()
            field = value
        }
    var onCompleteListener: (() -> Unit)? = null
    private var accentColor = 0
    val dismissRunnable: Runnable = Runnable {
        dismiss()
    }

    init {
        View.inflate(context, R.layout.view_launch_svga, this)
        // The view starts GONE, and this class never makes it visible again.
        visibility = View.GONE
        // 106dp
        startRadius = 106 * resources.displayMetrics.density
        // 于对角线
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // This is the full screen diagonal. For 1080x1920 it is sqrt(1166400 + 3686400) ≈ 2202.9
        // px, which is more than enough for a centered circle to cover every corner.
        endRadius = Math.sqrt((width * width + height * height).toDouble()).toFloat()
        accentColor = androidx.core.content.res.ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        circlePaint.color = accentColor
        backgroundPaint.color = Color.WHITE
        launchSVGAView.loops = 1
        launchSVGAView.callback = object : SVGACallback {
            override fun onStep(percentage: Double) {
                // Only the first step finds the image still visible, so the placeholder hiding and
                // the timeout removal run once.
                if (launchImageView.visibility != View.GONE) {
                    launchImageView.visibility = View.GONE
                    mainHandler.removeCallbacks(dismissRunnable)
                    Logger.debug("LaunchAnimateView", "animate started")
                }
                // Steps keep arriving past the threshold, so the null check keeps the reveal from
                // restarting on each one.
                if (percentage >= 0.9304347634315491 && circleAnimator == null) {
                    startCircleReveal()
                }
            }

            override fun onFinished() {}
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    // Returning true means the fade applies alpha through these two paints instead of the
    // framework doing it.
    override fun onSetAlpha(alpha: Int): Boolean {
        circlePaint.alpha = alpha
        backgroundPaint.alpha = alpha
        return true
    }

    // Every touch is consumed, so nothing beneath the overlay and none of its children receive
    // events.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    // The drawing order is white background, then the circle, then the children on top. A radius
    // of 0 means the reveal has not started.
    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), backgroundPaint)
        if (circleRadius > 0) {
            canvas.drawCircle(width / 2F, height / 2F, circleRadius, circlePaint)
        }
        super.dispatchDraw(canvas)
    }


    // The steps run in this order: cancel the timeout, hide the view, stop playback, detach,
    // notify the listener, and finally mark it dismissed.
    fun dismiss() {
        Logger.debug("LaunchAnimateView", "dismiss")
        mainHandler.removeCallbacks(dismissRunnable)
        visibility = View.GONE
        launchSVGAView.stopAnimation()
        val parent = parent as? ViewGroup
        parent?.removeView(this)
        onCompleteListener?.invoke()
        dismissed = true
    }

    // The circle grows from 106dp to the diagonal over 400 ms. When it ends, the view fades to
    // alpha 0 over another 400 ms, and dismiss runs from the fade's end action.
    private fun startCircleReveal() {
        val circleAnimator = ValueAnimator.ofFloat(startRadius, endRadius)
        this.circleAnimator = circleAnimator
        circleAnimator.duration = 400
        circleAnimator.addUpdateListener {
            circleRadius = it.animatedValue as Float
            invalidate()
        }
        circleAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                this@LaunchAnimateView.animate()
                        .alpha(0f)
                        .setDuration(400)
                        .withEndAction {
                            dismiss()
                        }
                        .start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        circleAnimator.start()
        // The channel image fades in 200 ms, at the same time as the first half of the circle
        // growth.
        channelImageView?.animate()?.alpha(0F)?.setDuration(200)?.start()
    }
}
