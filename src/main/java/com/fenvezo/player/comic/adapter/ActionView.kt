/*
 * Drives a timed view through a fade-in and a fade-out, using absolute timeline times passed to
 * setCurrentTime. The enter phase takes its progress from enterTime and enterDuration, and the
 * leave phase from leaveTime (set by startLeave) and leaveDuration. Status moves from 0 through
 * the STATUS constants, and ActionCallbacks hears enter start, enter complete, leave start and
 * leave complete in that order. Subclasses supply actionType, which the data setter checks against
 * every non-null action, and react through onDataChanged and onTimeChanged.
 */
package com.fenvezo.player.comic.adapter

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.flash.view.ZOrderLayout

abstract class ActionView(context: Context) :
  FrameLayout(context, null, 0), ZOrderLayout.ZOrderedView {

    companion object {
        /**
         * 进场时用动画
         */
        const val STATUS_ENTER = 1
        /**
         * 进场完成
         */
        const val STATUS_ENTER_COMPLETE = 2
        /**
         * 离场时用动画
         */
        const val STATUS_LEAVE = 3
        /**
         * 离场完成
         */
        const val STATUS_LEAVE_COMPLETE = 4
    }


    /**
     * 当前状态
     */
    var status: Int = 0
        internal set
    /**
     * 动画开始时间（绝对时间）
     */
    var enterTime = -1L
    private var currentTime: Long = 0L
    /**
     * 离场开始时间（绝对时间）
     */
    var leaveTime = -1L
    /**
     * 进场动画时长
     */
    var enterDuration = 500L
    /**
     * 离场动画时长
     */
    var leaveDuration = 500L

    /**
     * Set once by completeEnter. While it is true, the enter step keeps alpha at 1 and
     * onEnterComplete does not fire again.
     */
    var enterCompleted = false

    /**
     * startLeave resets this, so a new leave can complete and dispatch again.
     */
    var leaveCompleted = false
    /**
     * 插值器
     */
    var animateInterpolator: LinearInterpolator  = LinearInterpolator()

    abstract val actionType: ActionType
    /**
     * z-index
     */
    @get:JvmName("zIndexValue")
    var zIndex = 0f
        set(value) {
            field = value
            // View.z exists only from API 21. Below that, only the stored field changes, and
            // getZIndex returns it.
            if (Build.VERSION.SDK_INT >= 21) {
                z = value
            }
        }

    override fun getZIndex(): Float = zIndex
    /**
     * 数据
     */
  var data: BaseAction? = null
    set(value) {
      if (value != null) {
        // A mismatch throws before anything is stored. Null skips the check, and assigning the
        // same value again skips onDataChanged.
        val type = ActionType.parseType(value)
        if (type != actionType) {
          throw IllegalArgumentException("数据类型不正确，expect:$actionType, actual:$type")
        }
      }
      if (value == field) return
      field = value
        onDataChanged(field)
    }

  var callbacks: ActionCallbacks? = null

    open fun onDataChanged(action: BaseAction?) {
    }

    open fun onTimeChanged(currentTime: Long) {
    }

    var pixelScale: Float = 1f
    set(value) {
        if (field == value) return
        field = value
    }
    init {
        // Scales a 750-wide layout to the screen width, so 1080 px gives 1.44.
        pixelScale = resources.displayMetrics.widthPixels / 750.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun startLeave(time: Long) {
        Log.i(javaClass.simpleName, "leave:$time")
        // This only records the start time. The fade and the callbacks happen in the first
        // setCurrentTime at or after this time.
        leaveTime = time
        leaveCompleted = false
    }

    open fun isPastEnterDuration(currentTime: Long): Boolean {
      // Receives the time relative to enterTime. An override can hold completeEnter back after the
      // fade has passed 1.
      return currentTime > enterDuration
    }

    fun setCurrentTime(currentTime: Long) {
        // Moving backwards only logs a stack trace, and the new time is still applied.
        if (currentTime < this.currentTime) {
            Log.w("ActionView", "setCurrentTime, back", Throwable())
        }
        this.currentTime = currentTime
        val relativeTime = currentTime - enterTime
        if (relativeTime < 0 && status != 0) {
            status = 0
        }
        // With no enter animation the view shows at once and completes entry, so onEnterStart is
        // never dispatched on this path.
        if (enterDuration <= 0L || enterTime < 0L) {
            this.visibility = VISIBLE
            completeEnter()
        } else {
            // For example, enterTime 1000, enterDuration 500 and time 1250 give progress 0.5, and
            // the linear interpolator gives alpha 0.5. An action flagged isFirstAction skips the
            // fade.
            val progress = relativeTime.toFloat() / enterDuration
            if (progress > 1f || enterCompleted) {
                applyAlphaProgress(1f)
            } else if (data?.isFirstAction == true) {
                applyAlphaProgress(1f)
            } else {
                applyAlphaProgress(animateInterpolator.getInterpolation(progress))
            }
            if (progress <= 1f) {
                // onEnterStart fires only when the view was not already visible.
                if (progress >= 0f && this.visibility != VISIBLE) {
                    this.visibility = VISIBLE
                    status = STATUS_ENTER
                    onEnterStart(currentTime)
                }
            } else {
                // In the example, time 1600 gives relativeTime 600 and progress 1.2, so entry
                // completes.
                if (isPastEnterDuration(relativeTime)) {
                    completeEnter()
                }
            }
        }
        if (leaveTime >= 0L) {
            // 离场
            val leaveRelativeTime = currentTime - leaveTime
            if (leaveRelativeTime >= 0L) {
                // completeLeave replaces STATUS_LEAVE with STATUS_LEAVE_COMPLETE, so
                // leaveCompleted is what stops a second leave start.
                if (status != STATUS_LEAVE && !leaveCompleted) {
                    status = STATUS_LEAVE
                    dispatchLeaveStart()
                }
                if (leaveDuration > 0L) {
                    // For example, leaveTime 5000, leaveDuration 500 and time 5100 give progress
                    // 0.2 and alpha 0.8. This runs after the enter step, so its alpha wins within
                    // the same call.
                    val progress = leaveRelativeTime.toFloat() / leaveDuration
                    if (progress <= 1f) {
                        applyFadeOut(animateInterpolator.getInterpolation(progress))
                    } else {
                        completeLeave()
                    }
                } else {
                    completeLeave()
                }
            }
        }
        // The time passed here is negative before enterTime.
        onTimeChanged(relativeTime)
    }

    open fun onEnterStart(currentTime: Long) {
        Log.i(javaClass.simpleName, "onEnterStart:$currentTime")
        callbacks?.onEnterStart(this, currentTime)
    }

    fun dispatchLeaveStart() {
        callbacks?.onLeaveStart(this)
    }

    open fun applyAlphaProgress(progress: Float) {
        val currentProgress = if (progress < 0f) 0f else if (progress < 1f) progress else 1f
        alpha = currentProgress
    }

    open fun applyFadeOut(progress: Float) {
        var alpha = 0f
        if (progress <= 0f) {
            alpha = this.alpha
        } else if (progress < 1f) {
            alpha = 1f - progress
        } else {
            alpha = 0f
        }
        this.alpha = alpha
    }

    private fun completeEnter() {
        if (enterCompleted) return
        enterCompleted = true
        status = STATUS_ENTER_COMPLETE
        onEnterComplete()
    }

    private fun completeLeave() {
        if (leaveCompleted) return
        leaveCompleted = true
        status = STATUS_LEAVE_COMPLETE
        dispatchLeaveComplete()
    }

    open fun onEnterComplete() {
        callbacks?.onEnterComplete(this)
        Log.i(javaClass.simpleName, "onEnterComplete:$currentTime")
    }

    fun dispatchLeaveComplete() {
        callbacks?.onLeaveComplete(this)
    }

    override fun toString(): String {
        return "${javaClass.simpleName}:$actionType :: ${data?.type}::${data?.name}"
    }

    interface ActionCallbacks {

        fun onEnterStart(view: ActionView, currentTime: Long)

        fun onEnterComplete(view: ActionView)

        fun onLeaveStart(view: ActionView)

        fun onLeaveComplete(view: ActionView)

    }
}
