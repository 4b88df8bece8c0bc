/*
 * Runs a multi-step guide overlay. Each tap on the view or on its next button advances one step,
 * and children tagged with step numbers appear only on those steps. Both buttons report analytics
 * events. After maxShowCount steps, or when the dismiss button is tapped, it calls
 * onDismissListener if one is set and otherwise removes itself from its parent.
 */
package com.evneren.flash.ui.read.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

class ReadMoreGuideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View>? = null
    /** 重复显示次数次数 */
    private val maxShowCount = 3
    /**
     * Current step. It is 0 until init shows step 1, and hide sets it back to 0.
     */
    private var shownCount = 0

    /** 两个按钮都不会触发，如果需要隐藏self，需要期待listener */
    var onDismissListener: (() -> Unit)? = null

    var actSceneKeyValues: Map<String, String> = BiTracker.buildActParams("", "2002")

    private val nextClickListener = OnClickListener {
        showStep()
        BiRules.trackEvent("click,draw_new_guide_pop,next,201", actSceneKeyValues)
        BiUtil.trackClick("popclick_008", it)
    }


    init {
        View.inflate(context, R.layout.view_read_long_press_guide, this)
        (findChild(R.id.nextGuideButton) as TextView).setOnClickListener(nextClickListener)
        (findChild(R.id.dismissGuideButton) as TextView).setOnClickListener {
            BiRules.trackEvent("click,draw_new_guide_pop,know,201", actSceneKeyValues)
            BiUtil.trackClick("popclick_007", it)
            if (onDismissListener != null) {
                onDismissListener?.invoke()
            } else {
                hide()
            }
        }
        // Tapping anywhere on the overlay advances the guide and logs the same events as the next
        // button.
        setOnClickListener(nextClickListener)
        showStep()
    }

    fun hide() {
        if (parent !is ViewGroup) return
        (parent as ViewGroup).removeView(this)
        shownCount = 0
    }

    private fun showStep() {
        // With maxShowCount at 3, the fourth call ends the guide instead of showing a step. The ?:
        // branch runs only when no listener is set, because invoke returns Unit.
        shownCount++
        if (shownCount > maxShowCount) {
            // 已经显示3次了，hide
            onDismissListener?.invoke()
                    ?: hide()
            return
        }
        val s = shownCount.toString()
        // Children tagged with comma-separated step numbers are shown only on those steps
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            val visibleOn = c.tag?.toString()?.split(",")
            if (!visibleOn.isNullOrEmpty()) {
                // INVISIBLE keeps a hidden child's space, so the layout does not shift between
                // steps. On step 2, a tag of "1,2" is shown and a tag of "3" is hidden.
                c.visibility = if (visibleOn.contains(s)) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun findChild(id: Int): View? {
        val cache = viewCache ?: hashMapOf<Int, View>().also {
            viewCache = it
        }
        return cache[id] ?: findViewById<View>(id)?.also { cache[id] = it }
    }
}
