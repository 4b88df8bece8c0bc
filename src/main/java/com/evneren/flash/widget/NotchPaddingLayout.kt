/*
 * Frame layout that pads its top edge so its content sits below the status bar or a display
 * cutout. During construction, if the context is an Activity whose window the NotchHelper strategy
 * reports as notched, it applies a fixed top padding from StatusBarUtil and sets hasNotchPadding,
 * which turns off the later inset path. Otherwise, once the view is attached, an insets listener
 * on the parent chooses a top inset and applies it as padding. Every setPadding call notifies
 * onPaddingChange and raises minimumHeight to at least the total vertical padding.
 */
package com.evneren.flash.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import cn.almenex.common.utils.f.NotchHelper
import com.evneren.flash.utils.ViewUtil as StatusBarUtil

class NotchPaddingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var hasNotchPadding = false
        private set
    private var initialMinHeight = 0

    private var viewCache: HashMap<Int, View>? = null

    var onPaddingChange: ((View) -> Unit)? = null

    init {
        if (context is Activity) {
            val window = context.window

            // The strategy is read right after selectStrategy, and the !! throws if it is still
            // null.
            NotchHelper.selectStrategy()
            val notchScreen = NotchHelper.strategy
            if (notchScreen!!.hasNotch(window)) {
                setPadding(0, StatusBarUtil.getStatusBarHeight(resources), 0, 0)
                hasNotchPadding = true
            }
        }
        // This is recorded after any notch padding, so a notch of 24 with no XML minimum makes
        // initialMinHeight 24.
        initialMinHeight = minimumHeight
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The listener goes on the parent, not this view, and returns the insets unmodified; it
        // does nothing when the constructor already applied notch padding.
        ViewCompat.setOnApplyWindowInsetsListener(parent as ViewGroup, androidx.core.view.OnApplyWindowInsetsListener { view, insets ->
            if (!hasNotchPadding) {
                var statusBarHeight = 0

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    @Suppress("DEPRECATION")
                    statusBarHeight = insets.stableInsetTop
                }

                // If the stable inset is zero, the cutout's safe top inset is used instead, but
                // only on API 28 and above.
                if (statusBarHeight == 0) {
                    //刘海屏幕
                    var displayCutout: DisplayCutoutCompat? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        displayCutout = insets.displayCutout
                    }
                    if (displayCutout != null) {
                        statusBarHeight = 0
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            statusBarHeight = displayCutout.safeInsetTop
                        }
                    }
                }

                // The last fallback is the current system window top inset.
                if (statusBarHeight == 0) {
                    @Suppress("DEPRECATION")
                    statusBarHeight = insets.systemWindowInsetTop
                }
                setPadding(paddingLeft, statusBarHeight, paddingRight, paddingBottom)
            }
            insets
        })
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        onPaddingChange?.invoke(this)
        // With top 24, bottom 0 and initialMinHeight 40 this gives 40, and with initialMinHeight 0
        // it gives 24.
        minimumHeight = Math.max(top + bottom, initialMinHeight)
    }

    fun findCachedViewById(id: Int): View? {
        // The cache is created lazily, and each result of findViewById is stored, including null;
        // a null entry is looked up again on the next call.
        if(viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
