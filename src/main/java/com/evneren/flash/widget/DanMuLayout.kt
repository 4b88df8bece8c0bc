/*
 * Wraps a DanmakuView in a frame layout that configures it, feeds it posted items and passes
 * touches to it. The constructor reads colours and shadow sizes from layout attributes and sets up
 * the shared DanmakuContext. start() attaches the view and prepares it with the converter and that
 * context. postDanmu() adds items at once when the view is prepared, and otherwise queues them in
 * pendingDanmus until prepare() starts drawing and flushes the queue. addDanmu() builds each
 * item's text from its content and replies, then picks its time on the view's clock.
 */
package com.evneren.flash.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

import com.evneren.flash.R
import com.evneren.flash.model.DanmuData

import core.shared.base.danmu.DanmuClickListener
import core.shared.base.danmu.DanmuConverter
import core.shared.base.danmu.DanmuDisplayer
import core.shared.base.danmu.DanmuDrawCallback
import core.shared.base.danmu.DanmuStyle
import core.shared.base.danmu.ReplyClickListener
import core.shared.base.danmu.SpeedLevels
import core.shared.base.danmu.text.ReplyTextHelper

import java.util.LinkedList

import kotlin.random.Random

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.DrawTask
import master.flame.danmaku.controller.IDrawTask
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.ui.widget.DanmakuView

@Suppress("unused")
class DanMuLayout
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val danmakuContext = DanmakuContext()
  private val danmakuView = DanmakuView(context)
  private val danmuConverter = DanmuConverter()
  private val displayMetrics = resources.displayMetrics
  // Setting this picks the scroll speed factor at that index of SpeedLevels.levels, and an index
  // outside the list falls back to 1.2f, the factor the constructor applies. The default 2 is only
  // stored, because an initializer does not run the setter.
  var speedLevel: Int = 2
    set(value) {
      field = value
      danmakuContext.setScrollSpeedFactor(SpeedLevels.levels.getOrNull(value) ?: 1.2f)
    }
  var textSize = 14f
  // Items posted before the view was prepared, kept in post order. prepare() adds them and
  // clearDanmus() drops them.
  private val pendingDanmus = LinkedList<DanmuData>()
  private var inactiveColor = Color.WHITE
  private var activeColor = Color.WHITE
  // Read as a pixel dimension from the attributes, and addDanmu() applies it as each item's text
  // size.
  private var outlineWidth = 14f
  private var shadowColor = 0
  // start() hands this same instance to the view each time it prepares.
  val callback: DrawHandler.Callback = DanmuDrawCallback(this)
  // Lets start() run only once, and restart() clears it after stopping the view.
  private var started: Boolean = false
  var loop: Boolean = false
  // When positive, items with a timeOffset of -1 get a random time in [0, randomTime) instead of
  // the current time.
  var randomTime: Long = 0
  var onItemClickListener: OnItemClickListener? = null

  init {
    val applicationContext: Context = context.applicationContext
    val danmaStyle = DanmuStyle(applicationContext)
    // Values are read by index from the DanMuLayout styleable, and each falls back to the field's
    // current value, or to transparent or zero when absent.
    val ta = context.obtainStyledAttributes(attrs, R.styleable.DanMuLayout)
    activeColor = ta.getColor(1, activeColor)
    inactiveColor = ta.getColor(2, inactiveColor)
    outlineWidth = ta.getDimension(7, outlineWidth)
    shadowColor = ta.getColor(3, Color.TRANSPARENT)
    ta.getDrawable(0)
    danmaStyle.setShadowColor(shadowColor)
    danmaStyle.shadowDx = ta.getFloat(6, 0F)
    danmaStyle.shadowAndOutlineWidth = ta.getDimension(4, 0F)
    danmaStyle.shadowAndOutlineDy = ta.getDimension(5, 0F)
    ta.recycle()

    // built but never applied to the context
    val overlappingEnablePair = hashMapOf<Int, Boolean>(
        1 to false,
        5 to true
    )

    danmakuContext.apply {
      // style 2 with value 3f, handed to the displayer and announced as a config change
      val styleValues = floatArrayOf(3f)
      (displayer as master.flame.danmaku.danmaku.model.android.AndroidDisplayer).setDanmakuStyle(2, styleValues)
      notifyConfigureChanged(DanmakuContext.DanmakuConfigTag.DANMAKU_STYLE, 2, styleValues)
      setScrollSpeedFactor(1.2f)

      // at most 8 lines for danmaku of type 1
      val maxLinesPair = mapOf(1 to 8)
      // The limit flag is turned on and the map is handed to the filter named 1018_Filter, taken
      // from the filter map first and fetched by name only if it is missing there.
      mIsMaxLinesLimited = true
      (mDanmakuFilters.filters["1018_Filter"] ?: mDanmakuFilters.get("1018_Filter", false)).setData(maxLinesPair)
      mGlobalFlagValues.FILTER_RESET_FLAG++
      notifyConfigureChanged(DanmakuContext.DanmakuConfigTag.MAXIMUN_LINES, maxLinesPair)

      // custom cache stuffer with its renderer, also handed to the displayer
      val renderer = DanmuDisplayer(danmakuView)
      mCacheStuffer = danmaStyle
      mCacheStuffer?.let {
        it.mProxy = renderer
        val displayer = this.displayer as master.flame.danmaku.danmaku.model.android.AndroidDisplayer
        // The displayer's stuffer is replaced only when it is a different object, so the displayer
        // and the context share the styled stuffer.
        if (it !== displayer.sStuffer) {
          displayer.sStuffer = it
        }
      }
    }
    // Adds the status bar height to the top padding from XML and sets left, right and bottom
    // padding to 0.
    val topPadding = paddingTop + getStatusBarHeight()
    setPadding(0, topPadding, 0, 0)
  }

  // getIdentifier returns 0 when the platform dimension is not found, and 0 is then returned.
  private fun getStatusBarHeight(): Int {
    val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (statusBarHeightId > 0) {
      resources.getDimensionPixelSize(statusBarHeightId)
    } else 0
  }

  // Ignored while the layout has no window token, so nothing is queued then.
  fun postDanmu(danmu: DanmuData) {
    if (windowToken == null) {
      return
    }
    if (danmakuView.isPrepared()) {
      addDanmu(danmu)
    } else {
      pendingDanmus += danmu
    }
  }

  fun pause() {
    danmakuView.pause()
  }

  // Moves the danmaku view under this layout if another parent holds it, then wires the click
  // listener and draw callback before preparing.
  fun start() {
    if (started) {
      return
    }
    started = true
    if (danmakuView.parent != this) {
      (danmakuView.parent as? ViewGroup)?.removeView(danmakuView)
      addView(danmakuView)
    }
    danmakuView.setOnDanmakuClickListener(DanmuClickListener(this))
    danmakuView.setCallback(callback)
    danmakuView.prepare(danmuConverter, danmakuContext)
  }

  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    // The event is shifted into the danmaku view's coordinates and shifted back afterwards, so the
    // caller sees it unchanged. The danmaku view's answer is returned: a down it takes brings the
    // rest of the gesture, one it leaves passes on.
    val offsetX = danmakuView.left.toFloat()
    val offsetY = (danmakuView.top).toFloat()
    ev?.offsetLocation(-offsetX, -offsetY)
    val handled = danmakuView.onTouchEvent(ev)
    ev?.offsetLocation(offsetX, offsetY)
    return handled
  }

  // Clears queued and shown items and detaches both listeners before releasing the view, then
  // removes it.
  fun release() {
    clearDanmus()
    danmakuView.setCallback(null)
    danmakuView.setOnDanmakuClickListener(null)
    danmakuView.release()
    onItemClickListener = null
    removeView(danmakuView)
  }

  // Drops queued items as well as those already in the view, so a later prepare() does not show
  // old posts.
  fun clearDanmus() {
    pendingDanmus.clear()
    danmakuView.removeAllDanmakus(true)
  }

  // Stops the view and clears started, so start() prepares it again with the same converter and
  // context.
  fun restart() {
    danmakuView.stop()
    started = false
    start()
  }

  fun resume() {
    danmakuView.resume()
    // Restarts only when looping and the draw task exists with an empty item list.
    if (isDrawReady() && loop) {
      restart()
    }
  }

  fun hide() {
    danmakuView.hide()
  }

  internal fun addDanmu(danmu: DanmuData) {
    // An existing item with the same id is removed only when the new one is marked isReplace, and
    // otherwise both stay.
    val replyDanmu = danmakuView.findDanmaku(danmu.id)
    if (danmu.isReplace && replyDanmu != null) {
      danmakuView.removeDanmaku(replyDanmu)
    }
    val danmakuFactory = danmakuContext.mDanmakuFactory
    // When createDanmaku returns null, nothing is added.
    danmakuFactory.createDanmaku(1, danmakuFactory.sLastConfig)?.also { item ->
      item.id = danmu.id
      item.tag = danmu
      item.priority = danmu.priority
      val content = StringBuilder(danmu.content)

      // The coloured span covers the last active reply, after its prefix.
      var activeReplyPrefixStart = -1
      var activeReplyPrefixEnd = -1
      // Example: content "hi" (2 chars), with 3-char prefixes and replies [inactive "a", active
      // "b"], reaches length 6 after "a", giving start 9 after the active prefix and end 10 after
      // "b", so the span is [9, 10).
      if (!danmu.replies.isNullOrEmpty()) {
        danmu.replies!!.forEach { reply ->
          if (!reply.isActive) {
            content.append(ReplyTextHelper.replyPrefix())
          } else {
            content.append(ReplyTextHelper.activeReplyPrefix())
            activeReplyPrefixStart = content.length
          }
          content.append(reply.content)
          if (reply.isActive) activeReplyPrefixEnd = content.length
        }
      }
      Log.i("DanMuLayout", "concatReplies:${danmu.replies}")
      val spannable = ReplyTextHelper.buildSpannable(content, ReplyClickListener(danmakuView, item))
      // Set only when an active reply exists, and SPAN_EXCLUSIVE_INCLUSIVE extends the colour to
      // text inserted at its end.
      if (activeReplyPrefixStart >= 0) {
        spannable.setSpan(
          ForegroundColorSpan(activeColor),
          activeReplyPrefixStart, activeReplyPrefixEnd,
          Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
      }
      item.text = spannable
      // 5 dp in pixels, for example 15 at density 3.
      item.padding = (5 * displayMetrics.density).toInt()
      item.textSize = outlineWidth
      item.textColor = if (danmu.isActive) activeColor else inactiveColor
      item.textShadowColor = shadowColor
      // Replacements use the current time. Otherwise a positive timeOffset is used as is, -1 means
      // a random time when randomTime is positive and the current time when it is not, and 0 or
      // other negatives mean the current time.
      if (danmu.isReplace) {
        item.setTime(danmakuView.currentTime)
      } else {
        when {
          danmu.timeOffset > 0 -> {
            item.setTime(danmu.timeOffset)
          }
          danmu.timeOffset == -1L -> {
            if (randomTime > 0) {
              item.setTime(Random.nextLong(randomTime))
            } else {
              item.setTime(danmakuView.currentTime)
            }
          }
          else -> {
            item.setTime(danmakuView.currentTime)
          }
        }
      }
      danmakuView.addDanmaku(item)
    }
  }

  // Casts the task to DrawTask to read its list size, and is true only when a task exists and
  // holds no items.
  private fun isDrawReady(): Boolean {
    val drawTask: IDrawTask? = danmakuView.drawTask
    return drawTask != null && (drawTask as DrawTask).danmakuList.size == 0
  }

  // The queue is cleared after the loop, not during it, so the iteration is not disturbed.
  fun prepare() {
    danmakuView.start()
    // danmus posted before the view was prepared are shown now
    pendingDanmus.forEach { addDanmu(it) }
    pendingDanmus.clear()
  }

  // Type of onItemClickListener, which release() sets back to null.
  interface OnItemClickListener {
    fun onItemClick(danmuData: DanmuData)
  }
}
