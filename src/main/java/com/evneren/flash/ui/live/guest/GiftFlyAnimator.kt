/*
 * Plays a repeating gift effect on target: the target wobbles while ten lemon images rise from its
 * top centre inside parent, spinning, drifting sideways and fading. The caller assigns target and
 * runs or posts restartTask. Each round builds an ObjectAnimator and ten AnimationSets, and
 * StartFlyTask registers each set in runningAnimations under a FlyAnimationListener. When the last
 * running set ends, the views return to recycledViews and restartTask is posted again after a
 * random delay. Rounds continue until cancel clears target and the pending task.
 */
package com.evneren.flash.ui.live.guest

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.evneren.flash.R

import kotlin.random.Random

class GiftFlyAnimator(private val context: Context, private val parent: ViewGroup) {

    /**
     * Finished image views, hidden but still children of parent; restartTask takes from the front
     * before creating new ones.
     */
    internal val recycledViews = mutableListOf<ImageView>()

    private val location = intArrayOf(0, 0)

    private val flyCount = 10
    private val durationMs = 5000L

    var target: View? = null
    /**
     * Reassigning the same animator is ignored; the previous one loses all its listeners but is
     * not stopped.
     */
    private var animator: ObjectAnimator? = null
        set(value) {
            if (field == value) {
                return
            }
            field?.removeAllListeners()
            field?.removeAllUpdateListeners()
            field = value
        }

    /**
     * The pending restart is removed before target is cleared, since it was posted on target; with
     * target null, the end listeners post no further round.
     */
    fun cancel() {
        this.target?.removeCallbacks(restartTask)
        this.target = null
        // A copy is iterated because cancelling can call the end listener, which removes the
        // animation from this list.
        this.runningAnimations.toList().forEach {
            it.cancel()
        }
        this.runningAnimations.clear()
        // end() jumps the wobble to its final value and runs its end listener, easing the target
        // back to 0 rotation, before the setter detaches the listeners.
        this.animator?.end()
        this.animator = null
    }

    private val runningAnimations = mutableListOf<Animation>()

    private inner class FlyAnimationListener(
        private val imageView: ImageView,
        private val last: Boolean
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        // The view is hidden and pooled but stays attached, so the next round reuses it without
        // adding it to parent again.
        override fun onAnimationEnd(animation: Animation?) {

            animation?.setAnimationListener(null)

            runningAnimations.remove(animation)

            imageView.clearAnimation()

            imageView.visibility = View.INVISIBLE

            recycledViews.add(imageView)

            // Only the end that empties runningAnimations schedules a round, 0 to 9999 ms later;
            // if animator is still set at that point, restartTask returns without starting.
            if (runningAnimations.isEmpty()) {
                target?.postDelayed(restartTask, Random.nextLong(10000L))
            }

            if (this.last) {
                animator = null
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }

    }

    /**
     * The early return keeps rounds from overlapping: nothing starts while the wobble animator is
     * held or any fly is still running.
     */
    val restartTask = object : Runnable {

        override fun run() {

            val target = this@GiftFlyAnimator.target ?: return

            if (animator != null || runningAnimations.isNotEmpty()) {
                return
            }

            // One 300 ms pass plus 6 reversing repeats gives 7 passes, 2100 ms of swinging between
            // -20 and 20 degrees.
            ObjectAnimator.ofFloat(target, "rotation", -20f, 20f).setDuration(300L)
                .apply {
                    this.repeatCount = 6
                    this.repeatMode = ValueAnimator.REVERSE
                    this.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            target.animate().rotation(0f).setDuration(150L).start()
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    })
                    this.start()
                    this@GiftFlyAnimator.animator = this
                }

            // The start point is the centre of the target's top edge in window coordinates; a
            // target at x 100 with width 80 gives startX 140.
            target.getLocationInWindow(this@GiftFlyAnimator.location)
            val startX = this@GiftFlyAnimator.location[0] + target.width / 2
            val startY = this@GiftFlyAnimator.location[1]

            for (i in (0 until this@GiftFlyAnimator.flyCount)) {

                val imageView = if (this@GiftFlyAnimator.recycledViews.isEmpty()) {
                    ImageView(this@GiftFlyAnimator.context)
                } else {
                    this@GiftFlyAnimator.recycledViews.removeAt(0)
                }

                imageView.setImageResource(
                    if (Random.nextBoolean()) {
                        R.drawable.decor_live_gift_lemon1
                    } else {
                        R.drawable.decor_live_gift_lemon2
                    }
                )

                val rotateAngle = 180f + Random.nextInt(2) * 180f

                // Half the drawable's intrinsic width is subtracted from startX below, which
                // centres the image on that point.
                val viewWidth = imageView.drawable.intrinsicWidth

                AnimationSet(false).apply {
                    val rotateAnimation = RotateAnimation(
                        0f,
                        if (Random.nextBoolean()) {
                            -rotateAngle
                        } else {
                            rotateAngle
                        },
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )
                    rotateAnimation.duration = this@GiftFlyAnimator.durationMs
                    addAnimation(rotateAnimation)


                    // X moves by half the view's own width to the left or right, and Y rises by
                    // half the parent's height in pixels.
                    val translateAnimation = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        if (Random.nextBoolean()) {
                            -0.5f
                        } else {
                            0.5f
                        },
                        Animation.ABSOLUTE,
                        0f,
                        Animation.ABSOLUTE,
                        -this@GiftFlyAnimator.parent.height / 2f
                    )
                    translateAnimation.duration = this@GiftFlyAnimator.durationMs
                    addAnimation(translateAnimation)

                    val alphaAnimation =
                        AlphaAnimation(
                            1f,
                            0f
                        )
                    alphaAnimation.duration = this@GiftFlyAnimator.durationMs
                    addAnimation(alphaAnimation)

                    // Flies start 500 ms apart, so with 10 flies of 5000 ms each the last one
                    // starts at 4500 ms and ends at 9500 ms.
                    startOffset = i * 500L
                    // A new view is added at index 0, so it draws behind parent's other children;
                    // a pooled view already has a parent and only gets new margins.
                    if (imageView.parent == null) {

                        val layoutParams =
                            if (this@GiftFlyAnimator.parent is ConstraintLayout) {
                                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                    this.topToTop = ConstraintSet.MATCH_CONSTRAINT
                                    this.startToStart = ConstraintSet.MATCH_CONSTRAINT
                                    this.leftToLeft = ConstraintSet.MATCH_CONSTRAINT
                                }
                            } else {
                                ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            }.apply {
                                topMargin = startY
                                leftMargin = startX - viewWidth / 2
                            }
                        this@GiftFlyAnimator.parent.addView(
                            imageView,
                            0,
                            layoutParams
                        )
                    } else {
                        (imageView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                            it.topMargin = startY
                            it.leftMargin = startX - viewWidth / 2
                            imageView.layoutParams = it
                        }
                    }

                    imageView.visibility = View.VISIBLE

                    // Each set is added to runningAnimations only when this posted task runs, not
                    // within this loop.
                    imageView.post(StartFlyTask(this@GiftFlyAnimator, imageView, this, i))

                }
            }
        }
    }

    private class StartFlyTask(
        private val fly: GiftFlyAnimator,
        private val imageView: ImageView,
        private val animation: Animation,
        private val index: Int
    ) : Runnable {

        override fun run() {

            this.imageView.startAnimation(this.animation)

            this.fly.runningAnimations.add(this.animation)

            // Only index 9 of 10 is marked last, so only that fly's end clears animator.
            this.animation.setAnimationListener(
                this.fly.FlyAnimationListener(
                    this.imageView,
                    fly.flyCount == index + 1
                )
            )
        }
    }

}
