/*
 * Plays comments from Choreographer frames: each frame, onTimeUpdate turns the clock into elapsed
 * time since playedTime, moves at most one pending item into showing, then advances or retires
 * every showing item through the animator. Items flow from pending (a priority queue by startTime)
 * to the showing list and are then recycled, with view holders pooled per view type. playerView
 * must be set before play(), and pause() plus play() shift playedTime so elapsed time resumes
 * where it stopped. The loop reposts itself only while playing with completePending false, and
 * addDanmu restarts it after completion.
 */
package cn.almenex.danmu

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import java.util.LinkedList
import kotlin.math.max

/**
 * 进行弹幕的绘制和动画的表演
 * 如果时间线出现了偏移，回到了之前的位置，那么已经播放的弹幕不会被移除，待播放的弹幕也不会被恢复
 */
class DanmuPlayer(
    private val context: Context,
    internal val adapter: DanmuAdapter,
    displayer: DanmuAnimator
) {

    /**
     * Owns the pending and showing collections; the animator passed in is reached through
     * scheduler.animator.
     */
    val scheduler: DanmuScheduler = DanmuScheduler(this, displayer)

    /**
     * Free holders keyed by view type; recycleHolder puts returned ones at the front, so they are
     * reused first.
     */
    private val recycledHolders = SparseArray<LinkedList<DanmuViewHolder>>()

    /**
     * Holds one of the STATE_ constants; only STATE_PLAY lets a frame repost the next one.
     */
    var state = 0
    var speed = 1f
    var playerView: ViewGroup? = null
    var listener: DanmuListener? = null
    /**
     * While playing, this clock value counts as time zero, so elapsed is now minus playedTime.
     */
    var playedTime = 0L
    private var pauseTime = 0L
    /**
     * Counts consecutive frames that begin with nothing pending or showing.
     */
    private var idleFrames = 0

    @Volatile
    private var completePending = true

    /**
     * Uses the looper of the creating thread; onComplete is delivered through it after the current
     * frame finishes.
     */
    private val handler = Handler()
    /**
     * Reads the clock when the callback runs rather than using the frame timestamp.
     */
    private val frameCallback = Choreographer.FrameCallback { onFrame(this, now()) }

    fun getWidth(): Int {
        val view = playerView
        return view?.measuredWidth ?: 0
    }

    fun getHeight(): Int {
        val view = playerView
        return view?.measuredHeight ?: 0
    }

    private fun onTimeUpdate(time: Long) {
        // On the fourth idle frame in a row this reports completion and returns without reposting,
        // which ends the loop.
        if (scheduler.isIdle()) {
            idleFrames++
            if (idleFrames > 3) {
                notifyComplete()
                return
            }
        } else {
            idleFrames = 0
        }

        val elapsed = time - playedTime

        var hasUpdate = false

        // Captured before any change, so the end of the frame can detect the step from busy to
        // idle.
        val wasIdle = scheduler.isIdle()

        var peddingItem = scheduler.pending.peek()

        var pos = 0 // 0 matched, -1 hide, 1 not yet
        if (peddingItem != null) {
            // With the default duration -1 and startTime 5000, keepDuration is 200000 and endTime
            // is 205000; elapsed 4950 counts as started because 4900 < 4950, and elapsed 205001
            // counts as expired.
            val keepDuration = max(peddingItem.duration, MIN_DURATION)
            val endTime = peddingItem.startTime + keepDuration
            val started = peddingItem.startTime - SHOW_THRESHOLD < elapsed
            val expired = endTime < elapsed
            if (started && !expired) {
                pos = 0
            } else if (expired) {
                pos = -1
            } else if (!started) {
                pos = 1
            }

            when {
                // Only the queue head is checked, so at most one item starts per frame and later
                // items wait for the following frames.
                pos == 0 -> {
                    // matched
                    scheduler.pending.poll()
                    if (DEBUG) {
                        Log.i("DanMu", "showDanmu +:$elapsed, not show size=${scheduler.pending.size}")
                    }
                    val viewType = adapter.getViewType(peddingItem)

                    // The first use of a view type creates three holders; after that, one is
                    // created only when the pool is empty.
                    var queue = recycledHolders.get(viewType)
                    if (queue == null) {
                        queue = LinkedList()
                        val h1 = adapter.createViewHolder(playerView!!, viewType)
                        val h2 = adapter.createViewHolder(playerView!!, viewType)
                        val h3 = adapter.createViewHolder(playerView!!, viewType)

                        queue.add(h1)
                        queue.add(h2)
                        queue.add(h3)

                        recycledHolders.put(viewType, queue)
                    }

                    if (queue.isEmpty()) {
                        queue.add(adapter.createViewHolder(playerView!!, viewType))
                    }

                    val holder = queue.remove()

                    holder.viewType = viewType
                    // bindViewHolder runs before setHolder, and setHolder sets status to 1, so the
                    // item is not yet showing here.
                    adapter.bindViewHolder(holder, peddingItem)
                    peddingItem.setHolder(holder)

                    // Stays invisible until the first onUpdate with non-negative progress makes it
                    // visible.
                    holder.view.visibility = View.INVISIBLE
                    // add view
                    val view = holder.view
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    playerView?.addView(view, params)
                    holder.view.layout(0, 0, holder.view.measuredWidth, holder.view.measuredHeight)
                    scheduler.showing.add(peddingItem)
                    val layoutParams = view.layoutParams
                    // Width is capped at 65536 px with AT_MOST and height at the player height;
                    // positive layoutParams sizes override these, but the WRAP_CONTENT params set
                    // above do not.
                    var childWidthSpec: Int = View.MeasureSpec.makeMeasureSpec(65536, View.MeasureSpec.AT_MOST)
                    var childHeightSpec: Int = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST)
                    if (layoutParams != null) {
                        if (layoutParams.width > 0) {
                            childWidthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY)
                        }
                        if (layoutParams.height > 0) {
                            childHeightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY)
                        }
                    }
                    view.measure(childWidthSpec, childHeightSpec)

                    val measuredWidth = view.measuredWidth
                    val measuredHeight = view.measuredHeight

                    view.layout(0, 0, measuredWidth, measuredHeight)
                    // Passes elapsed as showTime; if the duration resolves to zero or less, the
                    // item stays in showing without being shown, and the loop below retries show
                    // on each frame.
                    scheduler.show(peddingItem, elapsed)
                    if (DEBUG) {
                        Log.i("DanMu", "showDanmu -")
                    }
                    hasUpdate = true
                }
                // Expired before it could start: the item is taken off pending and passed to
                // remove, which fires onExpire and recycles it without showing it.
                pos < 0 -> {
                    // over
                    scheduler.pending.poll()
                    scheduler.remove(peddingItem)
                    hasUpdate = true
                }
                else -> {
                    // not yet
                }
            }
        }


        val iterator = scheduler.showing.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // A null holder means the item was recycled elsewhere, for example by removeDanmu or
            // by a remove call on an earlier frame, so it is dropped here.
            if (item.holder == null) {
                // over
                iterator.remove()
                hasUpdate = true
                continue
            }
            val realElapsedTime = elapsed - item.startTime

            // An item more than 200 ms ahead of elapsed is hidden and recycled; recycle clears its
            // holder, so the next frame's null-holder check unlinks it.
            if (realElapsedTime < -200L) {
                if (item.isShowing()) {
                    scheduler.remove(item)
                }
                continue
            }

            // 未展示，进行下面的判断
            if (!item.isShowing()) {
                scheduler.show(item, elapsed)
            }

            if (!item.isShowing()) {
                continue
            }

            // speed multiplies the duration, so speed 2 makes an item last twice as long and speed
            // 0.5 makes it last half as long.
            val duration = item.realDuration * speed

            // show and update
            val percent = (realElapsedTime - item.offsetTime).toFloat() / duration
            // Example: realDuration 4000, speed 1, offsetTime 0 and 1000 ms after startTime give
            // percent 0.25; past 4000 ms the value exceeds 1, and the item is hidden, recycled and
            // unlinked through the iterator.
            if (percent > 1) {
                // 实际已完成的时长 大于 配置的时长
                iterator.remove()
                scheduler.animator.onHide(this, item)
                scheduler.remove(item)
                hasUpdate = true
                continue
            }

            // Negative progress, such as an item started up to 100 ms before its startTime, skips
            // the update and leaves the view invisible.
            if (percent >= 0) {
                scheduler.animator.onUpdate(this, item, percent)
                val hold = item.holder
                if (hold != null && hold.view.visibility != View.VISIBLE) {
                    hold.view.visibility = View.VISIBLE
                }
            }
        }

        // Fires on the frame where the last item leaves; the posted callback still rechecks
        // idleness before calling onComplete.
        if (!wasIdle && scheduler.isIdle()) {
            if (DEBUG) {
                Log.d("DanMu", "onTimeUpdate complete")
            }
            // 没有弹幕，还要主动通知
            notifyComplete()
            scheduler.animator.onStop(this)
        } else if (scheduler.isIdle()) {
            if (DEBUG) {
                Log.d("DanMu", "onTimeUpdate empty")
            }
        } else if (DEBUG && hasUpdate) {
            Log.d(
                "DanMu",
                "onTimeUpdate:peddingSize=${scheduler.pending.size}, showSize=${scheduler.showing.size}"
            )
        }
        // Reposting each frame is what keeps the loop alive, so pause, stop and completion end it
        // by failing this check or by removing the callback.
        if (state == STATE_PLAY && !completePending) {
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    private fun stopFrameLoop() {
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    // ---------------------------------------------------------
    // <editor-fold des="外部的控制接口">
    fun play() {
        // Holders are created with playerView as their parent, so playback cannot start without
        // one.
        if (playerView == null) {
            throw NullPointerException("playerView not set")
        }
        if (state == STATE_PLAY) {
            return
        }

        if (state == STATE_PAUSE) {
            // Resuming shifts playedTime by the paused span; for example, pausing at 10000 and
            // resuming at 13000 adds 3000, so elapsed continues from where it stopped.
            playedTime += (SystemClock.elapsedRealtime() - pauseTime)
            pauseTime = 0L
        } else {
            // From idle or stop, timing restarts at the current clock, so item startTime values
            // count from this call.
            playedTime = SystemClock.elapsedRealtime()
        }

        state = STATE_PLAY
        scheduler.animator.onStart(this)
        startFrameLoop()
    }

    private fun startFrameLoop() {
        // start loop, remove first to avoid duplicate
        stopFrameLoop()
        // Runs the first frame synchronously; later frames come from the callback reposting
        // itself.
        onTimeUpdate(SystemClock.elapsedRealtime())
    }

    fun pause() {
        if (state != STATE_PLAY) {
            return
        }

        state = STATE_PAUSE
        pauseTime = SystemClock.elapsedRealtime()
        stopFrameLoop()
    }

    fun stop() {
        state = STATE_STOP
        stopFrameLoop()
    }

    /**
     * Clears views and queues and detaches playerView, so play() throws until a new view is set.
     */
    fun reset() {
        state = STATE_IDLE
        stopFrameLoop()
        playerView?.removeAllViews()
        playerView = null
        scheduler.clear()
        scheduler.animator.onStop(this)
    }

    fun hide() {
        playerView?.visibility = View.GONE
    }

    fun addDanmu(vararg danmuItem: DanmuItem) {
        for (item in danmuItem) {
            scheduler.pending.add(item)
            listener?.onAdd(item)
        }

        // Only leaving the completed state restarts the loop; if frames are already running, the
        // next frame picks up the new items.
        val wasPending = completePending
        completePending = false
        if (wasPending) {
            if (state == STATE_PLAY) {
                startFrameLoop()
            }
        }
    }

    fun removeDanmu(danmuItem: DanmuItem) {
        if (DEBUG) {
            Log.d("DanMu", "remove:$danmuItem")
        }
        // Items not yet showing are also taken off pending; showing ones lose their holder and are
        // dropped from showing on the next frame.
        if (!danmuItem.isShowing()) {
            // remove in pending
            scheduler.pending.remove(danmuItem)
            scheduler.recycle(danmuItem)
        }
        scheduler.recycle(danmuItem)
        // remove
        listener?.onRemove(danmuItem)
    }

    fun findDanmu(id: String): DanmuItem? {
        // Searches pending first and then showing, both by linear scan, and returns the first id
        // match.
        val first = scheduler.pending.firstOrNull { it -> it.id == id }
        if (first != null) {
            return first
        }
        return scheduler.showing.firstOrNull { it.id == id }
    }

    fun removeView(view: View) {
        // Skips views that already have no parent, for example one that setHolder has just
        // detached during recycle.
        if (view.parent == null) {
            return
        }
        playerView?.removeView(view)
    }

    fun notifyHide(item: DanmuItem) {
        listener?.onExpire(item)
    }

    private fun notifyComplete() {
        completePending = true
        // The check runs later on the handler's thread, so items added in between suppress
        // onComplete.
        handler.post {
            if (scheduler.isIdle()) {
                // 只有处于空闲状态的时候才会真的回调
                listener?.onComplete()
            }
        }
    }

    fun recycleHolder(viewHolder: DanmuViewHolder) {
        val viewType = viewHolder.viewType
        val queue = recycledHolders.get(viewType)
        // Only view types that already have a queue take holders back; for any other type, the
        // holder is not kept.
        queue?.addFirst(viewHolder)
    }

    // </editor-fold>

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_PLAY = 1
        private const val STATE_PAUSE = 2
        private const val STATE_STOP = 3

        private const val MIN_DURATION = 200000L
        /**
         * An item may start this many ms before its startTime.
         */
        private const val SHOW_THRESHOLD = 100L

        /**
         * Gates the DanMu log output in both player and scheduler.
         */
        private var DEBUG = false

        fun isDebug(): Boolean {
            return DEBUG
        }

        private fun onFrame(player: DanmuPlayer, time: Long) {
            player.onTimeUpdate(time)
        }

        fun now(): Long {
            return SystemClock.elapsedRealtime()
        }
    }
}
