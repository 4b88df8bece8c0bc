/*
 * Shows scrolling comments right to left in three lanes, each 30 dp tall, by driving a DanmuPlayer
 * whose adapter builds either text or SVGA views. Data given to addItem before prepare waits in
 * pendingQueue and is replayed once prepare starts the engine. After that, each item is turned
 * into a DanmuItem by createItem and handed straight to the engine. The engine reports additions
 * and removals back through the listener methods, which keep displayedItems current, and with loop
 * on, onComplete schedules restartRunnable to replay that set after loopDelay. release stops this
 * cycle, clears both collections and the engine's scheduler, and items show again only after
 * another prepare.
 */
package com.evneren.flash.widget

import android.content.Context
import android.os.SystemClock
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.almenex.common.utils.Logger
import cn.almenex.danmu.DanmuContainer
import cn.almenex.danmu.DanmuItem
import cn.almenex.danmu.DanmuListener
import cn.almenex.danmu.DanmuPlayer
import cn.almenex.danmu.DanmuViewHolder
import cn.almenex.danmu.RtlDanmuAnimator
import com.evneren.flash.R
import com.evneren.flash.model.DanmuData
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.emoji.RefreshCallback
import com.opensource.svgaplayer.SVGAImageView
import java.util.LinkedList
import kotlin.random.Random

class DanMuLayoutV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DanmuContainer(context, attrs, defStyleAttr), DanmuListener {
    companion object {
        private const val TAG = "DanMuLayout"

        // 循环播放时把当前弹幕重新加入并从头播放
        private fun refreshItems(v: DanMuLayoutV2) {
            if (!v.prepared || v.displayedItems.isEmpty()) return
            // A snapshot is taken because the set is cleared next; items re-enter displayedItems
            // only when the engine reports them through onAdd again.
            val array = v.displayedItems.toTypedArray()
            v.displayedItems.clear()
            v.engine.stop()
            v.engine.addDanmu(*array)
            v.engine.play()
        }
    }

    /**
     * Passed to EmojiHelper.toSpannable. When refresh is called, the item's current holder, if
     * any, runs onRecycled, which for a text holder invalidates the TextView so it redraws; with
     * no holder bound nothing happens.
     */
    private class DanmuEmojiCallback(private val danmuItem: DanmuItem) : RefreshCallback {
        override fun refresh(data: Any?) {
            danmuItem.holder?.onRecycled()
        }
    }

    /**
     * Maps DanmuItem.type to a view: 1 gives an SVGA view and any other value a text view.
     */
    private class DanmuAdapter(context: Context, private val itemClick: (DanmuData) -> Unit) : cn.almenex.danmu.DanmuAdapter {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun createViewHolder(parent: ViewGroup, type: Int): DanmuViewHolder {
            return when {
                type != 1 -> {
                    val view = inflater.inflate(R.layout.view_danmu_item_text, parent, false)
                    // Clicks read the DanmuItem that bindViewHolder stores in the view's tag and
                    // pass its DanmuData tag to itemClick.
                    view.setOnClickListener {
                        val item = it.tag as DanmuItem
                        itemClick.invoke(item.tag as DanmuData)
                    }
                    TextViewHolder(view)
                }
                else -> {
                    val view = inflater.inflate(R.layout.view_danmu_item_svga, parent, false)
                    SvgaViewHolder(view)
                }
            }
        }

        override fun bindViewHolder(holder: DanmuViewHolder, item: DanmuItem) {
            when (holder) {
                is TextViewHolder -> {
                    val tag = item.tag as DanmuData
                    holder.textView.isActivated = tag.isActive
                    holder.textView.text = item.content as? CharSequence
                    // This tag is what the click listener from createViewHolder reads back.
                    holder.textView.tag = item
                }
                is SvgaViewHolder -> {
                    val url = item.content as? CharSequence
                    Logger.debug(TAG, "onBindData: svsga=$url")
                    // An empty URL, which createItem produces when svgaUrl is null, stops the
                    // animation instead of loading anything.
                    if (url.isNullOrEmpty())
                        holder.svgaView.stopAnimation(true)
                    else
                        holder.svgaView.load(url.toString(), true)
                }
            }
        }

        override fun recycleViewHolder(holder: DanmuViewHolder) {
            when (holder) {
                is TextViewHolder -> {
                    holder.textView.text = ""
                }
                is SvgaViewHolder -> {
                    // The sequence ends with stopAnimation(true), so a reused holder starts out
                    // stopped.
                    holder.svgaView.startAnimation()
                    holder.svgaView.stopAnimation(true)
                }
            }
        }

        override fun getViewType(item: DanmuItem): Int {
            // createItem sets 1 for emoji-tag content with an SVGA URL and 0 for text.
            return item.type
        }

        private class TextViewHolder(
            itemView: View
        ) : DanmuViewHolder(itemView) {
            val textView = itemView as TextView

            override fun onRecycled() {
                textView.invalidate()
            }
        }

        private class SvgaViewHolder(itemView: View) : DanmuViewHolder(itemView) {
            val svgaView = itemView.findViewById<SVGAImageView>(R.id.svgaView)

            override fun onRecycled() {

            }
        }
    }

    /**
     * The click lambda reads onItemClickListener each time it runs, so a listener assigned after
     * construction still receives clicks.
     */
    val engine = DanmuPlayer(
        context,
        DanmuAdapter(context) { onItemClickListener?.onDanmu(it) },
        RtlDanmuAnimator(
            laneCount = 3,
            laneHeight = (context.resources.displayMetrics.density * 30).toInt()
        )
    ).apply {
        playerView = this@DanMuLayoutV2
        listener = this@DanMuLayoutV2
    }
    /**
     * Follows what the engine reports through onAdd and onRemove; refreshItems replays it when
     * looping.
     */
    private val displayedItems = mutableSetOf<DanmuItem>()
    /**
     * Holds data that arrives before prepare, in arrival order; prepare drains it and release
     * discards it.
     */
    private val pendingQueue = LinkedList<DanmuData>()

    @Volatile
    private var prepared = false

    private val myColor: Int = context.resources.getColor(R.color.danmu_myself)

    var textSize = 14F

    override fun onAdd(danmuItem: DanmuItem) {
        displayedItems.add(danmuItem)
    }

    override fun onRemove(danmuItem: DanmuItem) {
        displayedItems.remove(danmuItem)
    }

    /**
     * A replay is scheduled only while loop is on and the layout is prepared; addItem and release
     * cancel one that is pending.
     */
    override fun onComplete() {
        if (loop) {
            if (!prepared) return
            Logger.debug(TAG, "onComplete")
            postDelayed(restartRunnable, loopDelay.toLong())
        }
    }

    override fun onExpire(danmuItem: DanmuItem) {

    }

    var loop: Boolean = false

    /**
     * 循环播放间隔（毫秒）
     */
    var loopDelay = 2000

    /**
     * 随机开始时间的上限，大于0时启用
     */
    var randomTime = 0L

    /**
     * 弹幕速度等级
     */
    var speedLevel: Int = 2
        set(value) {
            field = value
            // A level outside the range of scales falls back to 1.2f. The initial value 2 is
            // assigned without running this setter, so engine.speed changes only when speedLevel
            // is set later.
            engine.speed = scales.getOrNull(value) ?: 1.2f
        }

    fun prepare() {
        Logger.debug(TAG, "prepare: $prepared, queue size=${pendingQueue.size}")
        if (prepared) return
        prepared = true
        engine.playerView = this
        displayedItems.clear()
        // startEngine checks prepared, so the flag has to be set before this call.
        startEngine()
        pendingQueue.forEach {
            addDanmaku(it)
        }
        pendingQueue.clear()
    }

    fun addItem(data: DanmuData) {
        if (!prepared) {
            pendingQueue.add(data)
            Log.d(TAG, "addItem into queue, data=$data, queue.size=${pendingQueue.size}")
            return
        }
        // Cancels a scheduled loop replay once new input arrives.
        removeCallbacks(restartRunnable)
        Log.d(TAG, "addItem, data=$data")
        addDanmaku(data)
    }

    private fun DanmuData.createItem() = DanmuItem(id).apply {
        tag = this@createItem
        // Emoji-tag content becomes an SVGA item whose content is the URL, or an empty string when
        // svgaUrl is null.
        content = if (EmojiHelper.isXEmojiTag(this@createItem.content)) {
            type = 1
            this@createItem.svgaUrl ?: ""
        } else {
            type = 0
            val builder = StringBuilder(this@createItem.content)
            var usernameStartIndex = -1
            var usernameEndIndex = -1
            // Each reply is appended after a marker. Only an active reply moves the color start
            // and end, so the span covers the last active reply. With "hi" plus active reply "ok"
            // this gives "hi[<=]ok", start 6, end 8.
            if (!this@createItem.replies.isNullOrEmpty()) {
                this@createItem.replies!!.forEach {
                    if (!it.isActive) {
                        builder.append("[<-]")
                    } else {
                        builder.append("[<=]")
                        usernameStartIndex = builder.length
                    }
                    builder.append(it.content)
                    if (it.isActive) usernameEndIndex = builder.length
                }
            }

            // The DanmuEmojiCallback lets EmojiHelper redraw this item's view later through
            // refresh.
            EmojiHelper.toSpannable(
                builder,
                DanmuEmojiCallback(this),
                4
            ).apply {
                if (usernameStartIndex >= 0) {
                    val colorSpan = ForegroundColorSpan(myColor)
                    setSpan(
                        colorSpan,
                        usernameStartIndex,
                        usernameEndIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
            }
        }
        // A positive timeOffset is used as is. An offset of -1 picks a random start in [0,
        // randomTime) when randomTime is above 0, which keeps the bound of nextLong positive.
        // Every other case, including replacements, falls through to the line below.
        if (!this@createItem.isReplace) {
            if (this@createItem.timeOffset > 0L) {
                startTime = this@createItem.timeOffset
                return@apply
            } else if (this@createItem.timeOffset == -1L && randomTime > 0) {
                startTime = Random.nextLong(randomTime)
                return@apply
            }
        }
        // Example: elapsedRealtime 50000 and playedTime 48000 give startTime 2100.
        startTime = SystemClock.elapsedRealtime() - engine.playedTime + 100
    }

    private fun addDanmaku(data: DanmuData) {
        // With isReplace, an existing item with the same id is removed before the new one goes in;
        // without it, a second item with that id is added alongside the first.
        val existItem = engine.findDanmu(data.id)
        if (data.isReplace && existItem != null) {
            engine.removeDanmu(existItem)
        }
        val item = data.createItem()
        Logger.debug(TAG, "addDanmaku:data:$item")
        engine.addDanmu(item)
    }

    fun release() {
        Logger.debug(TAG, "release")
        // Clearing prepared first routes later addItem calls to pendingQueue until prepare runs
        // again.
        prepared = false
        removeCallbacks(restartRunnable)
        clearItems()
        engine.reset()
    }

    private fun clearItems() {
        Logger.debug(TAG, "clear")
        displayedItems.clear()
        pendingQueue.clear()
        engine.scheduler.clear()
    }

    private fun startEngine() {
        if (!prepared) return
        Logger.debug(TAG, "start")
        engine.play()
    }

    fun resume() {
        Logger.debug(TAG, "resume")
        // Unlike startEngine, this ignores prepared and checks only whether engine.state equals 2.
        if (engine.state == 2) {
            engine.play()
        }
    }

    fun pause() {
        Logger.debug(TAG, "pause")
        engine.pause()
    }

    fun restart() {
        Logger.debug(TAG, "restart")
        // prepared is cleared so that prepare runs in full: it clears displayedItems, plays, and
        // drains pendingQueue. Items already shown are not re-added by this path.
        engine.stop()
        prepared = false
        prepare()
    }

    private val restartRunnable = Runnable {
        refreshItems(this)
    }

    var onItemClickListener: DanmuCallback? = null

    init {
        // The status bar height is added on top of any existing top padding, while left, right and
        // bottom padding are set to 0.
        val topOffset = ViewUtil.getStatusBarHeight(resources)
        setPadding(0, paddingTop + topOffset, 0, 0)
    }
}
