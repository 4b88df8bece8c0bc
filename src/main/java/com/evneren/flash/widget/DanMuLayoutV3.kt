/*
 * Shows queued danmu one at a time on a timer and stacks them upward from the bottom-right corner.
 * Items wait in queue. A tick posted on the view's handler takes the head item, binds it to a
 * pooled or newly inflated view holder, grows it in over a second and schedules the holder's own
 * timed fade-out. When a holder finishes, dismissAction moves its item to playedDanmus and the
 * holder back to the per-type pool. Once the queue and the screen are both empty, a looping,
 * prepared layout requeues the played items after loopDelay.
 */
package com.evneren.flash.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.model.DanmuData
import com.evneren.flash.utils.removeFromParent
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.emoji.RefreshCallback
import com.opensource.svgaplayer.SVGAImageView
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.math.roundToInt

class DanMuLayoutV3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val inflater = LayoutInflater.from(context)
    /**
     * Pending items, taken from the head by tick; priority items are pushed onto the head, and
     * replacing items remove queued ones by id.
     */
    val queue = LinkedList<DanMuItem>()
    /**
     * True while a tick chain is meant to continue; scheduleTick starts a new chain only when this
     * is false.
     */
    private var running = false
    var loop = false
    /**
     * Never set back to true, so only the first item this instance ever shows gets the 3000 ms
     * gap, even after release or restart.
     */
    private var firstItem = true
    /**
     * Gate for scheduleTick and restartLoop: set by prepare, cleared by release and restart.
     */
    @Volatile
    private var prepared = false
    /**
     * Items whose holders have been dismissed; restartLoop moves them back into queue.
     */
    private val playedDanmus = mutableSetOf<DanMuItem>()

    /**
     * Holders currently attached and showing; onPlayComplete treats the run as finished only when
     * this and queue are both empty.
     */
    private val activeViewHolders = mutableSetOf<DanMuViewHolder>()

    var textSize = 14f

    @Suppress("DEPRECATION")
    var myselfColor: Int = context.resources.getColor(R.color.danmu_myself)

    /**
     * Pool of detached holders keyed by item type; cacheViewHolder pushes onto the head and tick
     * polls the head, so the most recently cached holder is reused first.
     */
    private val cachedViewHolders = SparseArray<LinkedList<DanMuViewHolder>>()

    /**
     * Vertical gap between stacked items: 8 dp, e.g. 16 px at density 2.
     */
    private val spacing = (resources.displayMetrics.density * 8).roundToInt()
    private val restartRunnable = Runnable {
        restartLoop()
    }
    /**
     * Runs once a holder has finished dismissing. The holder leaves activeViewHolders and its item
     * enters playedDanmus before onPlayComplete runs, so the completion check sees it gone and a
     * loop restart requeues it. A holder with no item is neither recorded nor pooled.
     */
    private val dismissAction: (DanMuViewHolder) -> Unit = { viewHolder ->
        activeViewHolders.remove(viewHolder)
        viewHolder.item?.let {
            playedDanmus.add(it)
            onPlayComplete()
            Logger.debug("DanMuLayout", "onItemDismissAction:playedDamus.size=${playedDanmus.size}")
            val type = it.type
            cacheViewHolder(type, viewHolder)
        }
    }
    /**
     * Called after each dismissal and on each empty-queue tick. It clears running only when
     * nothing is queued or on screen; a tick still posted then returns at once. With loop on and
     * the layout prepared, any pending restart is replaced by one after loopDelay ms.
     */
    private fun onPlayComplete() {
        if (queue.isEmpty() && activeViewHolders.isEmpty()) {
            running = false
            if (loop && prepared) {
                Logger.debug("DanMuLayout", "onComplete")
                removeCallbacks(restartRunnable)
                postDelayed(restartRunnable, loopDelay.toLong())
            }
        }
    }

    var speedLevel = 2
    var loopDelay: Int = 2000

    var randomTime = 0L

    var onItemClickListener: DanmuCallback? = null

    /**
     * Appends the played items behind any still queued and starts ticking again. Removing the
     * pending callback first means a direct call is not followed by a second, posted restart.
     */
    internal fun restartLoop() {
        removeCallbacks(restartRunnable)
        if(!prepared) {
            return
        }
        if (playedDanmus.isEmpty() && queue.isEmpty()) {
            Logger.debug("DanMuLayout", "loopRestart  Empty")
            return
        }
        if(playedDanmus.isNotEmpty()) {
            queue.addAll(playedDanmus)
            playedDanmus.clear()
        }
        scheduleTick()
    }

    /**
     * Only the first call after construction, release or restart does anything. It clears
     * playedDanmus because the dismissals triggered by release record items there after
     * clearQueues has emptied it.
     */
    fun prepare() {
        Logger.debug("DanMuLayout", "prepare: $prepared, queue size=${queue.size}")
        if (prepared) {
            return
        } else {
            prepared = true
        }
        playedDanmus.clear()
        scheduleTick()
    }

    /**
     * Queues a danmu: an emoji tag plays its SVGA (type 1), anything else shows as text (type 0)
     * with its replies after it, the last active reply in the own colour. A replacing danmu takes
     * the queued place of the one with its id; one with a priority goes to the front. A prepared
     * layer that went idle starts ticking again for it.
     */
    fun addDanmaku(data: DanmuData) {
        // obtain builds a fresh item on every call.
        val item = DanMuItem.obtain(data.id)
        item.tag = data
        item.priority = data.priority.toInt()
        if (EmojiHelper.isXEmojiTag(data.content)) {
            item.type = 1
            item.content = data.svgaUrl ?: ""
        } else {
            item.type = 0
            val builder = StringBuilder(data.content)
            // Offsets into the raw builder text; each active reply overwrites them. Example:
            // content "hi" with replies [inactive "a", active "bc"] gives "hi[<-]a[<=]bc" with
            // start 11 and end 13, so the span covers "bc" but not its marker.
            var activeStart = -1
            var activeEnd = -1
            data.replies?.forEach {
                if (it.isActive) {
                    builder.append("[<=]")
                    activeStart = builder.length
                } else {
                    builder.append("[<-]")
                }
                builder.append(it.content)
                if (it.isActive) activeEnd = builder.length
            }
            // The listener lets emoji loading redraw whichever holder shows this item at that
            // moment.
            item.content = EmojiHelper.toSpannable(builder, DanMuItemEmojiListener(item), 4).apply {
                if (activeStart >= 0) {
                    setSpan(ForegroundColorSpan(myselfColor), activeStart, activeEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
        }
        if (data.isReplace) {
            // Only queued items are removed; one with the same id already on screen stays until
            // its own dismissal.
            queue.removeAll { it.id == data.id }
        }
        // Each new priority item also goes ahead of earlier priority items.
        if (item.priority > 0) queue.addFirst(item) else queue.add(item)
        Logger.debug("DanMuLayout", "addDanmaku:${item.id}, queue size=${queue.size}")
        // Does nothing before prepare or while a tick chain is running.
        scheduleTick()
    }

    /**
     * Iterates over a copy because dismiss(false) synchronously reaches dismissAction, which
     * removes the holder from activeViewHolders.
     */
    fun dismissAll() {
        activeViewHolders
            .toTypedArray()
            .forEach {
                it.dismiss(false)
        }
    }

    fun release() {
        Logger.debug("DanMuLayout", "release")
        stop()
        // prepared is cleared before clearQueues, so the completion callbacks fired by dismissAll
        // cannot post a loop restart.
        prepared = false
        removeCallbacks(restartRunnable)
        clearQueues()
    }

    private fun clearQueues() {
        Logger.debug("DanMuLayout", "clear")
        playedDanmus.clear()
        queue.clear()
        dismissAll()
    }

    /**
     * The first tick of a chain runs 1000 ms after this call; any tick still posted from an
     * earlier chain is removed first.
     */
    private fun scheduleTick() {
        if(!prepared) {
            return
        }
        Logger.debug("DanMuLayout", "start")
        if (running) {
            return
        } else {
            running = true
            removeCallbacks(tickRunnable)
            postDelayed(tickRunnable, 1000)
        }
    }

    private fun stop() {
        Logger.debug("DanMuLayout", "stop")
        running = false
        removeCallbacks(tickRunnable)
    }

    fun pause() {
        Logger.debug("DanMuLayout", "pause")
        stop()
    }

    /**
     * Forces prepare to run again: ticking resumes from the current queue, but the played items
     * recorded so far are dropped from the loop.
     */
    fun restart() {
        Logger.debug("DanMuLayout", "restart")
        prepared = false
        prepare()
    }

    /**
     * The posted runnable holds the layout only weakly, so a pending tick does not keep the layout
     * reachable and does nothing once it is collected.
     */
    private val tickRunnable = TickRunnable(this)

    @SuppressLint("DefaultLocale")
    private fun tick() {
        if(!running) {
            return
        }
        // Items are spaced 1000 ms apart at the normal speed level (2), and the first one 3000 ms.
        // The duration is 4000 plus that gap, so the first item stays 7000 ms and later ones 5000
        // ms. Slower levels space them wider (level 0: 2500 ms), faster ones closer (level 4: about
        // 667 ms). With an empty queue, polling goes on at that interval while running.
        var nextDelay = (1000 * (scales.getOrNull(speedLevel) ?: scales[2]) / scales[2]).roundToInt()
        // An empty queue ends the chain only if onPlayComplete cleared running; otherwise polling
        // goes on until the last on-screen item dismisses.
        val data = queue.poll()
        if (data == null) {
            onPlayComplete()
            if(running) {
                postDelayed(tickRunnable, nextDelay.toLong())
            }
            return
        }
        if (firstItem) {
            nextDelay = 3000
            firstItem = false
        }
        data.duration = 4 * 1000 + nextDelay
        Logger.debug("DanMuLayout", "addDanmaku:data:${data}")
        // Reuses a pooled holder of the same type, otherwise inflates one; every type but 1 gets a
        // TextViewHolder, whose constructor casts the layout root to TextView.
        val target = cachedViewHolders[data.type]
        val viewHolder = if (target == null || target.isEmpty()) {
            when (data.type) {
                1 -> {
                    val itemView = inflater.inflate(R.layout.view_danmu_item_svga_v3, this, false)
                    SvgaViewHolder(itemView)
                }
                2 -> {
                    val itemView =
                        inflater.inflate(R.layout.view_danmu_item_big_image_v3, this, false)
                    TextViewHolder(itemView)
                }
                else -> {
                    val itemView = inflater.inflate(R.layout.view_danmu_item_text_v3, this, false)
                    TextViewHolder(itemView)
                }
            }
        } else {
            target.poll()
        }
        viewHolder.run {
            item = data
            when (this) {
                is TextViewHolder -> {
                    // addDanmaku always sets tag, so the cast holds for items queued through it.
                    val emoji = data.tag as DanmuData
                    textView.isActivated = emoji.isActive
                    textView.text = data.content
                    textView.tag = data
                }
                is SvgaViewHolder -> {
                    val svga = data.content
                    Logger.debug("DanMuLayout", "onBindData: svsga=$svga")
                    // An emoji danmu without svgaUrl has empty content, so the reused view's
                    // animation is stopped instead of loading a new one.
                    if (svga == null || svga.isEmpty()) {
                        this.svgaView.stopAnimation(true)
                    } else {
                        this.svgaView.load(svga.toString(), true)
                    }
                }
            }
            onDismiss = dismissAction
        }

        // The newest child has the highest index, which onLayout places at the bottom, pushing
        // older items up.
        addView(viewHolder.itemView)
        val item = viewHolder.item
        if (item != null) {
            // A pooled view left at alpha 0 by its fade-out is reset here and grown back over 1000
            // ms. The update listener requests layout each frame because onLayout's stacking uses
            // scaleY, so older items slide up with it.
            viewHolder.itemView.scaleX = 0F
            viewHolder.itemView.scaleY = 0F
            viewHolder.itemView.alpha = 0F
            viewHolder.animator = ValueAnimator.ofFloat(0F, 1F).setDuration(1000).apply {
                addUpdateListener(DanMuViewHolder.ViewHolderAlphaListener(viewHolder))
            }.apply { start() }
            // The holder's run dismisses it with a 1000 ms fade, so the first item stays visible
            // for 7000 ms plus the fade.
            viewHolder.itemView.postDelayed(viewHolder, item.duration.toLong())
        }
        activeViewHolders.add(viewHolder)
        postDelayed(tickRunnable, nextDelay.toLong())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children are laid out from the newest upward, each with its bottom-right corner at (x,
        // y); x stays at the right padding edge.
        var y = (bottom - top) - paddingBottom
        var x = (right - left) - paddingRight
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            val w = child.measuredWidth
            val h = child.measuredHeight
            child.layout(x - w, y - h, x, y)
            // Rises by the child's height plus spacing, times its scale. Example: h 60 and spacing
            // 16 at scale 1 lift the next child 76 px; while growing at scale 0.5 it lifts only
            // 38. Pivots at the bottom-right make the scaling grow from that corner.
            y -= (h + spacing).times(child.scaleY).roundToInt()
            child.pivotX = child.width.toFloat()
            child.pivotY = child.height.toFloat()
        }
    }

    /**
     * Setting item to null also clears the item's view back-reference through the setter, and
     * clearing onDismiss keeps a pooled holder from reporting again.
     */
    private fun cacheViewHolder(type: Int, viewHolder: DanMuViewHolder) {
        viewHolder.itemView.removeFromParent()
        viewHolder.item = null
        viewHolder.onDismiss = null
        var target = cachedViewHolders[type]
        if (target == null) {
            target = LinkedList()
            cachedViewHolders.put(type, target)
        }
        Logger.debug("DanMuLayout", "cacheViewHolder")
        target.push(viewHolder)
    }

    class TickRunnable(view: DanMuLayoutV3) : Runnable {
        private val viewRef = WeakReference(view)

        override fun run() {
            viewRef.get()?.tick()
        }

    }

    /**
     * tick overwrites duration before display; DanMuViewHolder.item's setter keeps view pointing
     * at the bound holder.
     */
    data class DanMuItem private constructor(
        val id: String,
        var type: Int = 0,
        var content: CharSequence? = null,
        var tag: DanmuData? = null,
        var priority: Int = 0,
        var duration: Int = 4000,
        var view: DanMuViewHolder? = null
    ) {
        companion object {
            fun obtain(id: String): DanMuItem {
                return DanMuItem(id)
            }
        }
    }

    /**
     * Emoji refresh reaches the item's current holder; an item that is not on screen has no view,
     * and the refresh is ignored.
     */
    class DanMuItemEmojiListener(private val item: DanMuItem) : RefreshCallback {
        override fun refresh(data: Any?) {
            item.view?.refresh()
        }
    }

    /**
     * As a Runnable, the holder is its own timed dismissal: tick posts it on itemView for the
     * item's duration.
     */
    abstract class DanMuViewHolder(
        val itemView: View
    ) : Runnable {
        var item: DanMuItem? = null
            set(value) {
                // Keeps the item–holder link two-way: the old item loses its view, and the new one
                // points here.
                if (field == value) {
                    return
                }
                field?.view = null
                field = value
                value?.view = this
            }

        var onDismiss: ((DanMuViewHolder) -> Unit)? = null

        internal var animator: ValueAnimator? = null
            set(value) {
                // Replacing the animator cancels the old one and strips its listeners, so a
                // superseded grow no longer touches the view; dismiss sets it to null to stop an
                // unfinished grow.
                if (field == value) {
                    return
                }
                field?.run {
                    cancel()
                    removeAllUpdateListeners()
                    removeAllListeners()
                }
                field = value
            }

        fun dismiss(animated: Boolean) {
            // Cancels the pending timed dismissal, so a manual dismiss is not followed by a second
            // one.
            itemView.removeCallbacks(this)
            animator = null
            if (animated) {
                itemView.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .withEndAction {
                        recycle()
                    }
                    .start()
            } else {
                // Cancelling skips a running fade's end action, so recycle runs only once.
                itemView.animate().cancel()
                recycle()
            }
        }

        private fun recycle() {
            // reset runs before onDismiss, so the content is cleared before the holder is pooled.
            reset()
            onDismiss?.invoke(this)
        }

        override fun run() {
            dismiss(true)
        }

        protected open fun reset() {

        }

        open fun refresh() {

        }

        class ViewHolderAlphaListener(private val holder: DanMuViewHolder) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                holder.itemView.scaleX = animation.animatedFraction
                holder.itemView.scaleY = animation.animatedFraction
                holder.itemView.alpha = animation.animatedFraction
                holder.itemView.parent?.requestLayout()
            }

        }
    }

    class TextViewHolder(itemView: View) : DanMuViewHolder(itemView) {
        val textView = itemView as TextView

        override fun reset() {
            super.reset()
            this.textView.text = ""
        }

        override fun refresh() {
            // Redraws the text so that emoji spans that finished loading appear.
            textView.invalidate()
        }
    }

    class SvgaViewHolder(itemView: View) : DanMuViewHolder(itemView) {
        val svgaView: SVGAImageView = itemView.findViewById(R.id.svgaView)

        override fun reset() {
            super.reset()
            this.svgaView.startAnimation()
            this.svgaView.stopAnimation(true)
        }
    }
}
