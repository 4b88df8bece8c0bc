/*
 * Places right-to-left scrolling danmu items into horizontal lanes and moves them across the
 * player. onShow picks the lane with the least accumulated width, sets the item's y position,
 * derives how long the item takes to fully enter, and delays its start so it neither overlaps nor
 * catches up with that lane's previous item. onUpdate then moves the item by progress and advances
 * its status. The three per-lane arrays carry state from one onShow call to the next and are
 * zeroed only by onStart.
 */
package cn.almenex.danmu

import android.util.Log
import android.view.ViewGroup
import kotlin.math.max

/**
 * 从右到左方向上的弹幕动画
 *
 * @param laneCount  车道数（弹幕行数）
 * @param laneHeight 车道高度，默认播放器高度 / [laneCount]
 */
class RtlDanmuAnimator(private val laneCount: Int = 3, private val laneHeight: Int = 0) : DanmuAnimator {

    // 关闭时按车道占用情况计算弹幕的延迟显示时间
    private val fixedTiming = false
    // 开启动态速度（scaleSpeed影响getDuration计算的弹幕时长）
    private val scaleSpeed = false

    // 每个车道的偏移量（累计的弹幕宽度）
    private val laneOffsets: IntArray = IntArray(laneCount)
    // 每个车道的结束时间（始终递增）
    private val laneEndTimes: LongArray = LongArray(laneCount)
    // 每个车道可发射下一个弹幕的安全时间（始终递增）
    private val laneSafeTimes: LongArray = LongArray(laneCount)

    override fun onStop(player: DanmuPlayer) {}

    override fun onStart(player: DanmuPlayer) {
        for (i in 0 until laneCount) {
            laneEndTimes[i] = 0
            laneOffsets[i] = 0
            laneSafeTimes[i] = 0
        }
    }

    override fun onShow(player: DanmuPlayer, danmu: DanmuItem) {
        val view = danmu.holder?.view ?: return
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
        val width = view.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
        val height = view.measuredHeight

        view.translationX = player.getWidth().toFloat()
        // 取车道中偏移量最小的一行，用于绘制当前弹幕
        var index = 0
        var offset = Int.MAX_VALUE
        // Strict less-than sends ties to the lowest lane; offsets only grow until onStart, so
        // items are spread by total width placed per lane.
        for (i in laneOffsets.indices) {
            if (laneOffsets[i] < offset) {
                offset = laneOffsets[i]
                index = i
            }
        }

        val laneHeight = if (laneHeight > 0) laneHeight else player.getHeight() / laneCount
        val y = index * laneHeight
        // 当前车道的偏移量要加上弹幕的长度
        laneOffsets[index] += width
        // 如果弹幕高度超过车道高度的1.5*，同时占用下一车道
        if (height > laneHeight * 1.5 && index < laneCount - 1) {
            // The tall item still sits at its own lane's y; only the next lane's offset grows, so
            // that lane is picked less often.
            laneOffsets[index + 1] += width
        }
        view.translationY = y.toFloat()

        // enterExitDuration is the share of duration spent moving by the item's own width: 5000
        // ms, width 200 and player width 1000 give 5000*200/1200 = 833 ms to fully enter.
        val duration = danmu.realDuration
        // 计算进入和离开时间
        danmu.enterExitDuration = (duration.toFloat() * width / (width + player.getWidth())).toLong()

        if (!fixedTiming) {
            // 为了尽可能挤满所有行
            // 1. 保证当前弹幕全部消失后，该车道的下一条弹幕才会开始显示
            val offset1 = max(100L, laneEndTimes[index] - (danmu.showTime + duration - danmu.enterExitDuration) + 100)
            // 2. 如果当前弹幕已经完全进入屏幕，该车道后一条弹幕就可以开始显示了
            val offset2 = max(100L, laneSafeTimes[index] - danmu.showTime + 100)

            // offset1 makes the item's head reach the left edge (at showTime + duration -
            // enterExitDuration) at least 100 ms after the lane's previous item ends; offset2
            // makes it start at least 100 ms after that item fully entered; the larger wins and is
            // never under 100, e.g. safe time 1000 and showTime 900 give offset2 = 200.
            danmu.offsetTime = max(offset2, offset1)
            if (DanmuPlayer.isDebug()) {
                Log.d("RtlDanmuAnimator", "onItemShow:offset1=$offset1, offset2=$offset2, content=${danmu.content}")
            }
        }
        // Stored with the chosen delay so the next item in this lane is timed against when this
        // one really ends and fully enters.
        laneEndTimes[index] = danmu.showTime + danmu.offsetTime + danmu.realDuration
        laneSafeTimes[index] = danmu.showTime + danmu.offsetTime + danmu.enterExitDuration
    }

    override fun onUpdate(player: DanmuPlayer, danmu: DanmuItem, progress: Float) {
        val startX = player.getWidth().toFloat()
        val view = danmu.holder?.view ?: return
        val width = view.width.toFloat()
        // Progress 0 puts the left edge at the player's right edge; progress 1 puts it at -width,
        // just past the left edge.
        view.translationX = startX + (-startX - width) * progress

        // Each branch returns, so one update changes status at most once; 3 is set once the right
        // edge is on screen, 4 once translationX falls to width or less.
        if (danmu.status != 3 && view.translationX + width <= startX) {
            danmu.status = 3
            return
        }
        if (danmu.status != 4 && view.translationX <= width) {
            danmu.status = 4
            return
        }
    }

    override fun onHide(player: DanmuPlayer, danmu: DanmuItem) {}

    /**
     * 获取弹幕时间
     */
    override fun getDuration(player: DanmuPlayer, danmu: DanmuItem): Long {
        var duration: Long = 5000
        val view = danmu.holder?.view ?: return 0
        val pWidth = player.getWidth()
        // Returns -1 while the player or the item is unmeasured and 0 without a view; otherwise
        // 5000 ms, since scaleSpeed is off.
        if (pWidth == 0) return -1
        val width = view.measuredWidth
        if (width == 0) return -1

        if (scaleSpeed) {
            duration = (((width + pWidth) * maxDuration).toFloat() / pWidth).toLong()
        }
        return duration
    }

    companion object {
        const val maxDuration: Int = 3600
    }
}
