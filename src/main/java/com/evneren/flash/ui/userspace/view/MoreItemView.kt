/*
 * A settings row that inflates its own layout into this RelativeLayout and exposes title,
 * description, left icon, red dot and trailing arrow as properties read from and written to the
 * inflated children. The init block reads the XML attributes once and pushes them through the same
 * setters a caller would use.
 */
package com.evneren.flash.ui.userspace.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.evneren.flash.R

class MoreItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var title: CharSequence?
        get() = findViewById<TextView>(R.id.settingTitle).text
        set(value) {
            findViewById<TextView>(R.id.settingTitle).text = value
        }

    var desc: CharSequence?
        get() = findViewById<TextView>(R.id.settingDesc).text
        set(value) {
            findViewById<TextView>(R.id.settingDesc).text = value
        }

    /**
     * The initializers here and on nextIconVisible write only the backing field, so no setter
     * touches a child before init inflates the layout. A value of 0 removes the title's left
     * drawable.
     */
    var iconResId: Int = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.settingTitle).setCompoundDrawablesWithIntrinsicBounds(value, 0, 0, 0)
        }

    var redDotVisible: Boolean
        get() = findViewById<View>(R.id.redDot).visibility == View.VISIBLE
        set(value) {
            findViewById<View>(R.id.redDot).visibility = if (value) View.VISIBLE else View.GONE
        }

    var nextIconVisible: Boolean = true
        set(value) {
            field = value
            findViewById<TextView>(R.id.settingDesc).setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable
            .ic_setting_item_more else 0, 0)
        }

    init {
        inflate(context, R.layout.view_more_setting_item, this)
        // Indices 3, 0, 1 and 2 are positions in the R.styleable.MoreItemView array. A missing
        // icon gives 0, and a missing flag gives false, which hides the arrow.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MoreItemView)
        title = a.getString(3)
        desc = a.getString(0)
        iconResId = a.getResourceId(1, 0)
        nextIconVisible = a.getBoolean(2, false)
        a.recycle()
    }

    /**
     * The row fades to half opacity while pressed. It returns true for every non-null event, so it
     * keeps receiving each gesture it sees.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                animate().alpha(0.5f).setDuration(200).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animate().alpha(1.0f).setDuration(200).start()
            }
        }
        super.dispatchTouchEvent(ev)
        return true
    }
}
