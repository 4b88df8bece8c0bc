/*
 * Reading-reward widget with a progress bar, a finished-count tip, completion and guard texts, and
 * an animated reward popup. Each override calls the base class first. The tip reads
 * finishedNumber, maxReadCount and hasFinishBefore from the base class and is refreshed after
 * reset and after progress changes. Login state toggles children of contentLayout by their tag,
 * and showReward plays an SVGA animation over a rising count text.
 */
package com.evneren.flash.ui.read.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.almenex.common.utils.Logger

import com.evneren.flash.R
import com.evneren.flash.widget.drawable.ProgressDrawable
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.synthetic.main.view_read_reward.view.*

/**
 * 阅读金币任务
 * 奖励，阅读的进度，阅读的数量提示
 */
class ReadRewardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseReadRewardView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_read_reward, this)
        // A custom drawable replaces the bar's default one, giving a white track and a fixed red
        // fill; the bar is made determinate so progress values are drawn.
        val d = ProgressDrawable(context)
        readProgressBar.progressDrawable = d
        d.setBackgroundColor(Color.WHITE)
        d.setProgressColor(0xFFFF5344.toInt())
        readProgressBar.isIndeterminate = false
        d.configured = true
    }

    override fun setLogined(isLogin: Boolean) {
        super.setLogined(isLogin)
        val contentLayout = findViewById<ConstraintLayout>(R.id.contentLayout) ?: return
        val childCount = contentLayout.childCount
        for (i in 0 until childCount) {
            val childAt = contentLayout.getChildAt(i)
            Logger.debug("ReadRewardView", "setLogined: ${childAt.tag}")
            // A missing or non-numeric tag becomes -1, which matches neither branch, so that
            // child's visibility is left unchanged.
            val tag = childAt.tag?.toString()?.toIntOrNull() ?: -1
            // Only a TextView with empty text counts as empty; any other view type is treated as
            // having content.
            val isEmpty = (childAt as? TextView)?.text?.isEmpty() == true
            // tag 1：登录后显示，0：未登录时显示；内容为空时隐藏
            when (tag) {
                1 -> {
                    childAt.visibility = if (isLogin && !isEmpty) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                0 -> {
                    childAt.visibility = if (!isLogin && !isEmpty) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
    }

    override fun setReadProgress(progress: Int) {
        readProgressBar.progress = progress
    }

    override fun showReward(rewardCount: Int, times: Int) {
        super.showReward(rewardCount, times)
        // The count is shown only when both values are positive: (5, 1) shows it, while (5, 0)
        // hides it.
        receivedCopperCountView.visibility =
            if (rewardCount > 0 && times > 0) View.VISIBLE else View.GONE
        if (times > 0) {
            // The text restarts transparent and half the view height down, and any running
            // animation is cancelled first, so a repeated reward replays the rise instead of
            // continuing from mid-flight.
            receivedCopperCountView.alpha = 0F
            receivedCopperCountView.translationY = height / 2F
            receivedCopperCountView.animate().cancel()
            rewardSVGAView.stopAnimation()
            receivedCopperCountView.animate().translationY(0F).alpha(1F)
                .setInterpolator(DecelerateInterpolator()).setDuration(1000).start()
            receivedCopperCountView.text = "+${rewardCount}"
            rewardSVGAView.setCallback(object : com.opensource.svgaplayer.SVGACallback {
                override fun onStep(percentage: Double) {

                }

                // When the SVGA animation ends, the count fades out and the callback is cleared so
                // it won't fire on later playbacks.
                override fun onFinished() {
                    receivedCopperCountView?.animate()?.alpha(0F)?.start()
                    rewardSVGAView?.setCallback(null)
                }
            })
            rewardSVGAView.startAnimation()
        }
    }

    override fun reset() {
        super.reset()
        updateProgressTip()
    }

    private fun updateProgressTip() {
        // The tip needs both a positive finished count and hasFinishBefore. With 3 finished and a
        // max of 10 it reads 3/10; otherwise it is hidden and blanked.
        readProgressTipView.visibility =
            if (finishedNumber > 0 && hasFinishBefore) View.VISIBLE else View.GONE
        if (readProgressTipView.visibility == View.VISIBLE) {
            readProgressTipView.text = "$finishedNumber/$maxReadCount"
        } else readProgressTipView.text = ""
    }

    override fun setCompleteText(text: String) {
        super.setCompleteText(text)

        completeTipView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        completeTipView.text = text
    }

    override fun onProgressChanged(progress: Int) {
        super.onProgressChanged(progress)
        updateProgressTip()
    }

    // Stopping both animations here keeps them from running or calling back after the view leaves
    // the window.
    override fun onDetachedFromWindow() {
        rewardSVGAView?.stopAnimation()
        receivedCopperCountView?.animate()?.cancel()
        super.onDetachedFromWindow()
    }

    override fun setGuardTip(tip: String) {
        super.setGuardTip(tip)
        Logger.debug("ReadRewardView", "setGuardTip:tip=${tip}")
        guardTipView.text = tip
        guardTipView.visibility = if (tip.isEmpty()) View.GONE else View.VISIBLE
    }

}
