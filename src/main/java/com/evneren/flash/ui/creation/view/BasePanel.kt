/*
 * Base ConstraintLayout for editor panels, hidden until show() makes it visible. show() slides it
 * to translationY 0, reports visibility through onVisibleChange, then calls the onShow hook. The
 * close and confirm buttons, if present in the layout, call onClose and onConfirm. While attached,
 * the panel observes the hosting activity's lifecycle so subclasses receive onPause and onResume.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.evneren.flash.R
import com.evneren.flash.ui.creation.editor.EditorViewModel

abstract class BasePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver {
    private val lifecycle
        get() = (context as? AppCompatActivity)?.lifecycle

    var onVisibleChange: ((Boolean) -> Unit)? = null

    override fun onAttachedToWindow() {
        lifecycle?.addObserver(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        lifecycle?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Caches lookups by id. A cached null is looked up again, so views added later can still be
     * found. The cast is unchecked, so a wrong T fails at the caller.
     */
    open fun <T : View> findViewCached(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id] as T?
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    var shown = false

    var panelId = 0
        get() = field

    protected var viewModel: EditorViewModel? = null
        private set

    init {
        // Stays visible in the layout editor preview.
        if (!isInEditMode) {
            visibility = GONE
        }
    }

    open fun bind(lifecycleOwner: LifecycleOwner, viewModel: EditorViewModel) {
        this.viewModel = viewModel
    }

    protected open fun onConfirm() {
    }

    protected open fun onClose() {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setBackgroundResource(R.drawable.bg_creation_editor_panel)

        // Makes the panel consume taps, so they don't fall through to the views behind it.
        isClickable = true

        // Both buttons are optional, so panels without them inflate fine.
        findViewById<View>(R.id.closePanelBtn)?.setOnClickListener {
            onClose()
        }
        findViewById<View>(R.id.confirmPanelBtn)?.setOnClickListener {
            onConfirm()
        }
    }

    fun show() {
        shown = true
        visibility = VISIBLE
        animate().translationY(0f).setDuration(200).start()
        onVisibleChange?.invoke(true)

        onShow()
    }

    protected open fun onShow() {}

    protected open fun onRelease() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected open fun onPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected open fun onResume() {}

    class HidePanelRunnable(private val panel: BasePanel) : Runnable {

        /**
         * Hides the panel and then calls onRelease, which for BackgroundMusicPanel frees the
         * player.
         */
        override fun run() {
            panel.visibility = GONE
            panel.onRelease()
        }
    }
}
