package com.evneren.flash.ui.read.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Common state of the read reward views (ReadRewardView, OldReadRewardView): login state, read
 * progress, how many reads have been rewarded out of the maximum, and the tip texts. Subclasses
 * inflate their own layout into this frame and show the state.
 */
open class BaseReadRewardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var loggedIn = false
        private set
    var currentProgress = 0
        private set
    /** Reads rewarded so far. */
    var finishedNumber = 0
    /** Reads that can be rewarded in all. */
    var maxReadCount = 0
    /** True once a reward has been shown. */
    var hasFinishBefore = false
    var completeTipText = ""
        private set
    var guardTipText = ""
        private set

    open fun setLogined(isLogin: Boolean) {
        loggedIn = isLogin
    }

    /** Shows the progress; the base keeps no view of its own. */
    open fun setReadProgress(progress: Int) {
    }

    open fun onProgressChanged(progress: Int) {
        currentProgress = progress
        setReadProgress(progress)
    }

    /** rewardCount coins were given; times is the number of rewarded reads (0 when unknown). */
    open fun showReward(rewardCount: Int, times: Int) {
        if (times > 0) {
            finishedNumber = times
            hasFinishBefore = true
        }
    }

    open fun reset() {
        onProgressChanged(0)
    }

    open fun setCompleteText(text: String) {
        completeTipText = text
    }

    open fun setGuardTip(tip: String) {
        guardTipText = tip
    }
}
