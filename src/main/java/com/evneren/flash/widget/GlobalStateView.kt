/*
 * Shows a full-area overlay for an error, loading or empty state on top of other content, using a
 * layout that holds an error panel (icon, message, reload button) and a LoadingView. Styled
 * attributes fill the texts, icons and loading animation once, in init. setState maps an int code
 * to showError, showLoading or hideWithAnimation. Every show fades alpha to 1 in 200 ms, and a
 * hide fades it to 0 and only then sets GONE and stops loading. While the view is disabled, show
 * calls do nothing, but hides still run.
 */
package com.evneren.flash.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evneren.flash.R
import kotlin.math.roundToInt

class GlobalStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read when the reload button is clicked, not when the handler is set, so it can be assigned
     * at any time after construction.
     */
    var onReloadClickListener: View.OnClickListener? = null

    /**
     * -1 means unset. The size and the loading source are applied to the LoadingView only in init,
     * so changing these fields later has no effect on it.
     */
    var loadingWidth = -1
    var loadingHeight = -1
    var normalText: CharSequence? = null
    var errorText: CharSequence? = null
    var loadingText: CharSequence? = null
    var errorIcon: Drawable? = null
    var normalIcon: Drawable? = null
    var loadingSource: String? = null

    init {
        View.inflate(context, R.layout.view_global_state, this)
        findViewById<TextView>(R.id.btnReLoad).setOnClickListener {
            onReloadClickListener?.onClick(it)
        }
        context.obtainStyledAttributes(attrs, R.styleable.GlobalStateView).run {
            // The indices are positions in R.styleable.GlobalStateView. Missing error or loading
            // text, icons and loading source fall back to built-in defaults; normalText has no
            // default.
            normalText = getString(7)
            errorText = getString(1) ?: "数据好像偷偷溜走了～～"
            loadingText = getString(4) ?: "加载中"
            errorIcon =
                getDrawable(0) ?: this@GlobalStateView.resources.getDrawable(R.drawable.img_state_error)
            normalIcon =
                getDrawable(6) ?: this@GlobalStateView.resources.getDrawable(R.drawable.img_state_empty)
            loadingSource = getString(3) ?: LoadingView.defaultSvga
            loadingWidth = getDimensionPixelSize(5, -1)
            loadingHeight = getDimensionPixelSize(2, -1)
            recycle()
        }
        // Outside edit mode the view starts GONE and transparent. In edit mode it stays visible,
        // so onFinishInflate can preview the empty state.
        if (!isInEditMode) {
            alpha = 0f
            visibility = View.GONE
            loadingSource?.let {
                findViewById<LoadingView>(R.id.loadingView).setLoadingSVGA(it)
            }
            // Both dimensions must be positive, so setting only one of them keeps the
            // LoadingView's own size.
            if (loadingWidth > 0 && loadingHeight > 0) {
                findViewById<LoadingView>(R.id.loadingView).setSize(loadingWidth, loadingHeight)
            }
        }
    }

    /**
     * Converts dp to px at the screen density. At density 2.0 the button becomes 80 px tall with a
     * 240 px top margin. The params are changed in place, so requestLayout is needed, and the cast
     * requires the parent to supply MarginLayoutParams.
     */
    fun layoutReloadButton() {
        val density = resources.displayMetrics.density
        with(findViewById<TextView>(R.id.btnReLoad).layoutParams as ViewGroup.MarginLayoutParams) {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = (40 * density).roundToInt()
            topMargin = (120 * density).roundToInt()
        }
        findViewById<TextView>(R.id.btnReLoad).requestLayout()
    }

    override fun onFinishInflate() {
        if (isInEditMode) {
            showErrorWithIcon()
        }
        super.onFinishInflate()
    }

    // -1: error, 0: hidden, 1: loading, 2: normal (empty) state
    fun setState(state: Int) {
        // Codes other than -1, 0, 1 and 2 are ignored.
        when (state) {
            -1 -> {
                showError(errorText ?: "数据好像偷偷溜走了～～")
            }
            0 -> {
                hideWithAnimation()
            }
            2 -> {
                // The empty state uses the normal icon and no reload button. A null normalText
                // gives an empty message, which hides the message view.
                showErrorWithIcon(normalText ?: "")
            }
            1 -> {
                showLoading()
            }
        }
    }

    fun styleErrorMessage() {
        findViewById<TextView>(R.id.errorMsgView).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.errorMsgView).setTextSize(14f)
    }

    /**
     * The message falls back to errorText and then to a built-in text. For iconDrawable, -2 means
     * normalIcon, -1 means errorIcon, 0 clears the image, and any other value is used as a
     * drawable resource id.
     */
    fun showError(message: CharSequence? = null, showReloadBtn: Boolean = true, iconDrawable: Int = -1) {
        if (!isEnabled) {
            return
        }
        findViewById<View>(R.id.errorView).visibility = View.VISIBLE
        findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        findViewById<TextView>(R.id.errorMsgView).text = message ?: errorText ?: "数据好像偷偷溜走了～～"

        findViewById<TextView>(R.id.btnReLoad).visibility = if (showReloadBtn) View.VISIBLE else View.GONE

        val errorMsgView = findViewById<TextView>(R.id.errorMsgView)
        // An empty message, for example from an empty state with no normalText, hides the text
        // view instead of leaving a blank line.
        if (errorMsgView.text.isNotEmpty()) {
            errorMsgView.visibility = View.VISIBLE
        } else {
            errorMsgView.visibility = View.GONE
        }

        val imgError = findViewById<ImageView>(R.id.errorStateImage)
        when (iconDrawable) {
            -2 -> imgError.setImageDrawable(normalIcon)
            -1 -> imgError.setImageDrawable(errorIcon)
            0 -> imgError.setImageResource(0)
            else -> imgError.setImageResource(iconDrawable)
        }

        this.visibility = View.VISIBLE
        // Cancelling first stops a running hide. ViewPropertyAnimator skips withEndAction for a
        // cancelled animation, so the hide cannot set GONE after this show.
        animate().cancel()
        animate().setDuration(200L).alpha(1f).start()
    }

    private fun showErrorWithIcon(message: CharSequence? = null, @DrawableRes iconResId: Int = -2) {
        showError(message ?: normalText ?: "", false, iconResId)
    }

    /**
     * The view becomes VISIBLE at once but stays transparent for startDelay ms (500 by default). A
     * hide that arrives during that delay cancels the fade-in, so a short load never shows.
     */
    fun showLoading(message: CharSequence? = null, showAnim: Boolean = true, startDelay: Long = 500) {
        if (!isEnabled) {
            return
        }
        findViewById<View>(R.id.errorView).visibility = View.GONE
        findViewById<LoadingView>(R.id.loadingView).apply {
            visibility = View.VISIBLE
            showMessage(message ?: loadingText ?: "加载中", showAnim)
            startLoading()
        }
        this.visibility = View.VISIBLE
        animate().cancel()
        animate().setStartDelay(startDelay).setDuration(200L).alpha(1f).start()
    }

    private fun hideWithAnimation() {
        animate().cancel()
        // The 300 ms delay plus the 200 ms fade keep the overlay up briefly. If a later show
        // cancels this, the loading animation is not stopped.
        animate().setStartDelay(300).setDuration(200L).alpha(0f).withEndAction {
            visibility = View.GONE
            findViewById<LoadingView>(R.id.loadingView).stopLoading()
        }.start()
    }

    override fun onDetachedFromWindow() {
        // Detaching starts the fade-out and its cleanup the same way an explicit state 0 does.
        hideWithAnimation()
        super.onDetachedFromWindow()
    }
}
