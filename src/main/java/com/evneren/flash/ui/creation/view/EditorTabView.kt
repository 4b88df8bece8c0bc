/*
 * Tab view that inflates its layout and reads the EditorTabView styleable. Index 0 gives the
 * drawable shown above the title, index 2 gives the title text, and index 1 gives the panelId
 * resource id.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.evneren.flash.R

class EditorTabView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * View.inflate with a root returns that root, so child 0 is the layout's first view, which
     * must be a TextView.
     */
    private val titleView: TextView = (inflate(context, R.layout.view_editor_tab, this) as FrameLayout).getChildAt(0) as TextView

    val panelId: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditorTabView)
        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                typedArray.getResourceId(0, 0),
                0,
                0)
        titleView.text = typedArray.getString(2)
        // The value is 0 when the attribute is absent.
        panelId = typedArray.getResourceId(1, 0)
        typedArray.recycle()
    }
}
