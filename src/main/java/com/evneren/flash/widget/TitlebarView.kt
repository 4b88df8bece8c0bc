/*
 * A FrameLayout title bar that pads its top so its content sits below the status bar. At
 * construction, if the host Activity has a notch according to NotchHelper, it pads by the status
 * bar height and sets hasNotchPadding. Otherwise an insets listener installed on the parent at
 * attach picks the top padding from the stable inset, the cutout's safe inset, or the system
 * window inset. Every setPadding call notifies onPaddingChange and raises the minimum height to
 * cover the padding. It also counts clicks to detect double clicks, and wires a btnBack child to a
 * custom handler or to the Activity's back press.
 */
package com.evneren.flash.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.f.NotchHelper
import com.evneren.flash.R
import com.evneren.flash.utils.ViewUtil

class TitlebarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by the notch branch in init; while true, the insets listener leaves padding alone.
     */
    var hasNotchPadding = false
        private set
    var onPaddingChange: ((TitlebarView) -> Unit)? = null
    private var lastClickTime = 0L
    private var clickCount = 0
    var onDblClickListener: View.OnClickListener? = null
    var onBackClickListener: (() -> Boolean)? = null
    /**
     * Captured before any padding is applied, so setPadding can keep the original minimum as a
     * floor.
     */
    private var baseMinHeight = 0

    init {
        baseMinHeight = minimumHeight
        if (context is Activity) {
            val window = context.window
            // A strategy is selected before strategy is read on the next line.
            NotchHelper.selectStrategy()
            if (NotchHelper.strategy!!.isNotchAvailable(window)) {
                // 状态栏高度
                val height = ViewUtil.getStatusBarHeight(resources)
                setPadding(0, height, 0, 0)
                hasNotchPadding = true
                Logger.debug(
                        "TitlebarView",
                        "init hasDisplayCutoutHardware: statusBarHeight=$height"
                )
            }
        }
        isClickable = true
        // Checked once at construction; a long-click listener returning true marks long presses as
        // consumed.
        if (visibility == View.VISIBLE) {
            // consume long clicks
            setOnLongClickListener { true }
        }
        // Lets children draw into the top padding area.
        clipToPadding = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val backBtn: View? = findViewById(R.id.btnBack)
        backBtn?.setOnClickListener {
            // A handler returning true suppresses the default back press.
            if (onBackClickListener?.invoke() == true) return@setOnClickListener
            if (context is Activity) (context as Activity).onBackPressed()
        }
    }

    override fun performClick(): Boolean {
        val now = System.currentTimeMillis()
        // Clicks less than 1000 ms apart build a pair: clicks at t=0 and t=600 fire
        // onDblClickListener and reset the count, and a third at t=900 starts a new pair. Normal
        // click handling runs for every click.
        if (now - lastClickTime < 1000) {
            clickCount++
        } else clickCount = 1
        lastClickTime = now
        if (clickCount == 2) {
            clickCount = 0
            onDblClickListener?.onClick(this)
        }
        return super.performClick()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = parent as ViewGroup
        // Installed on the parent, replacing any listener it already had; the insets are returned
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(parent, androidx.core.view.OnApplyWindowInsetsListener { _, insets ->
            if (!hasNotchPadding) {
                @SuppressLint("ObsoleteSdkInt")
                var statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) insets.stableInsetTop else 0
                if (statusBarHeight == 0) {
                    // fall back to the display cutout's safe inset
                    val cutoutCompat =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) insets.displayCutout else null
                    statusBarHeight =
                            cutoutCompat?.let {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    it.safeInsetTop
                                } else {
                                    0
                                }
                            } ?: 0
                }
                if (statusBarHeight == 0) statusBarHeight = insets.systemWindowInsetTop

                // Replaces only the top padding and keeps the other sides.
                setPadding(paddingLeft, statusBarHeight, paddingRight, paddingBottom)
            }
            insets
        })
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        // The listener runs before the minimum height is updated below.
        onPaddingChange?.invoke(this@TitlebarView)

        // E.g. base minimum 0 with top padding 63 gives a minimum height of 63; padding smaller
        // than the base keeps the base.
        minimumHeight = Math.max(top + bottom, baseMinHeight)
    }
}
