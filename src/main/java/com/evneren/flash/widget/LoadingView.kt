/*
 * Shows a loading indicator made of an SVGA animation plus an optional message with animated
 * trailing dots. XML attributes read at inflation pick the SVGA asset and its size. The dots are
 * driven by a ValueAnimator kept in loadingAnimator, whose setter detaches and cancels any
 * animator it replaces. Visibility changes pause or resume both animations, and detaching from the
 * window stops them.
 */
package com.evneren.flash.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.synthetic.main.view_global_loading.view.*

class LoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        var defaultSvga = "svga/loading.svga"
            private set
    }

    // Listeners are removed before cancel so that a replaced animator cannot write dots anymore.
    private var loadingAnimator: ValueAnimator? = null
        set(value) {
            if (field == value) {
                return
            }
            if (field != null) {
                field?.removeAllUpdateListeners()
                field?.removeAllListeners()
                field?.cancel()
            }
            field = value
        }
    private var svgaPath = defaultSvga

    init {
        View.inflate(context, R.layout.view_global_loading, this)
        // These are indices into the LoadingView styleable array. A size is applied only when both
        // dimensions are positive.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
        var width = -1
        var height = -1
        a.apply {
            svgaPath = getString(2) ?: ""
            width = getDimensionPixelOffset(3, -1)
            height = getDimensionPixelOffset(1, -1)
            if (width > 0 && height > 0) {
                setSize(width, height)
            }
            // This flag defaults to true and substitutes the default asset for a blank path. When
            // it is false, a blank path leaves no SVGA loaded.
            if (getBoolean(0, true)) {
                if (svgaPath.isBlank()) {
                    svgaPath = defaultSvga
                }
            }

        }.recycle()

        if (svgaPath.isNotBlank()) {
            setLoadingSVGA(svgaPath)
        }
    }

    fun showMessage(msg: CharSequence, showDots: Boolean) {
        loadingMsgView.text = msg
        loadingMsgView.visibility = View.VISIBLE
        loadingAniView.visibility = if (showDots) View.VISIBLE else View.GONE
        if (showDots) {
            // The dot count is the animated int, repeating every second with no end.
            ValueAnimator.ofInt(4).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 1000
                addUpdateListener { loadingAniView.text = ".".repeat(it.animatedValue as Int) }
            }.also {
                it.start()
                loadingAnimator = it
            }
        } else {
            // Hiding the dots drops and cancels any running dot animator.
            loadingAnimator = null
        }
    }

    fun stopLoading() {
        loadingImageView.stopAnimation()
        // Because the animator is cleared, a later startLoading restarts only the SVGA. The dots
        // need another showMessage call.
        loadingAnimator = null
    }


    fun startLoading() {
        loadingImageView.startAnimation()
        loadingAnimator?.start()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (!isVisible) {
            // Both animations are toggled only while a dot animator exists, so a view showing only
            // the SVGA is left untouched here.
            if (loadingAnimator != null) {
                loadingAnimator?.cancel()
                loadingImageView.stopAnimation()
            }
        } else {
            if (loadingAnimator != null) {
                loadingAnimator?.start()
                loadingImageView.startAnimation()
            }
        }
    }

    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }

    fun setSize(width: Int, height: Int) {
        // This relies on the layout params that the image view received during inflation.
        loadingImageView.layoutParams.width = width
        loadingImageView.layoutParams.height = height
        loadingImageView.requestLayout()
    }

    fun setLoadingSVGA(svga: String) {
        loadingImageView.load(svga, false, null)
    }

}
