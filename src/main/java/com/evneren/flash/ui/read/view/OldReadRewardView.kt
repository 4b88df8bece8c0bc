/*
 * Older reading-reward widget: it inflates its own layout and, on each reward update, writes the
 * count into one text view as a capped badge.
 */
package com.evneren.flash.ui.read.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.evneren.flash.R
import kotlinx.android.synthetic.main.view_read_reward_old.view.*

class OldReadRewardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                    defStyleAttr: Int = 0) : BaseReadRewardView(context, attrs, defStyleAttr){


    init {
        View.inflate(context, R.layout.view_read_reward_old, this)
    }

    override fun reset() {
        super.reset()
    }

    override fun showReward(number: Int, type: Int) {
        // The type argument is dropped and the base class always receives 0.
        super.showReward(number, 0)
        if (number > 0) {
            // 150 shows 99+, 42 shows 42, and 0 or below clears the text.
            if (number <= 99) {
                copperTaskNumView.text = number.toString()
            } else {
                copperTaskNumView.text = "99+"
            }
        } else {
            copperTaskNumView.text = ""
        }
    }
}
