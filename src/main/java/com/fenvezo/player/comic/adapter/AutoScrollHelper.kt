/*
 * Plays a scripted auto-scroll in which each scrollData entry is a [progress, delay] pair.
 * scrollToIndex scrolls comicView to that entry's progress and posts the next step after the
 * entry's delay. A Timer reports elapsed time over the summed delays every 200 ms through
 * onProgress. stop and start pause and resume both the steps and the timer. Reaching the end
 * reports 1, calls onComplete, stops the audio and rewinds to index 0.
 */
package com.fenvezo.player.comic.adapter

import android.os.SystemClock
import cn.almenex.common.utils.Logger
import com.google.gson.JsonArray
import java.util.Timer

class AutoScrollHelper(
  private val comicView: ComicView, private val scrollData: JsonArray) {

  var onComplete: (() -> Unit)? = null

  var onProgress: ((progress: Float) -> Unit)? = null

  var currentIndex: Int = 0

  private var paused = false
  private var completed = false
  private var running = false
  private var startTime = 0L
  private var pauseTime = 0L
  private val itemCount: Int = scrollData.size()
  /**
   * This is the sum of the delays, and an entry whose delay cannot be read counts as 0. For
   * example, [[0,1000],[0.5,2000]] gives 3000.
   */
  val duration by lazy {
    scrollData.map {
      var i = 0
      try {
        i = it.asJsonArray[1].asInt
      } catch (e: Exception) {
      }
      i
    }.sum()
  }

  private val scrollRunnable = Runnable {
    scrollToIndex(currentIndex)
  }

  internal var scrollTask: CancellableTask? = null
  // made with each scroll task and cancelled with it, so that its thread ends
  private var timer: Timer? = null

  private fun scrollToIndex(index: Int) {
    if (paused) return
    if (completed) return
    if (index >= scrollData.size()) {
      comicView.removeCallbacks(scrollRunnable)
      Logger.debug("ComicView", "AutoScrollHelper.complete")
      running = false
      onProgress?.invoke(1f)
      completed = true
      onComplete?.invoke()
      scrollTask?.cancel()
      scrollTask = null
      timer?.cancel()
      comicView.audioPlayer.stopAll()
      currentIndex = 0
      startTime = 0
      return
    }
    val d = scrollData[index]
    val jj = d.asJsonArray
    val top = jj[0].asFloat
    val delay = jj[1].asLong
    comicView.scrollByProgress(top)
    // currentIndex now points at the next step to run, and start uses it to resume.
    currentIndex = index + 1
    if (paused) {
      comicView.removeCallbacks(scrollRunnable)
      return
    }
    comicView.postDelayed(scrollRunnable, delay)
  }

  fun start() {
    if (running) return
    running = true
    completed = false
    Logger.debug("ComicView", "AutoScrollHelper.start")
    paused = false
    scrollTask?.cancelled = false
    comicView.blocksView.scrollToPosition(0)
    // Resuming at index 2 waits entry 1's delay before scrolling to entry 2. At the end index,
    // scrollToIndex completes at once.
    if (currentIndex > 0 && currentIndex < itemCount) {
      val d = scrollData[currentIndex - 1]
      val delay = d.asJsonArray[1].asLong
      comicView.postDelayed(scrollRunnable, delay)
    } else {
      scrollToIndex(currentIndex)
    }

    if (startTime == 0L) {
      startTime = SystemClock.elapsedRealtime()
    }
    // Shifts the start by the paused span. If playback started at 10000, paused at 11000 and
    // resumed at 14000, the start moves to 13000, so progress leaves out the pause.
    if (pauseTime > 0L) {
      startTime += (SystemClock.elapsedRealtime() - pauseTime)
      pauseTime = 0L
    }
    comicView.audioPlayer.resume()
    if (scrollTask == null) {
      scrollTask = CancellableTask {
        // Runs on the timer thread, so the callback is posted to the view. With duration 3000 and
        // 1500 ms elapsed it reports 0.5.
        val timeProgress =
          (SystemClock.elapsedRealtime() - startTime).toFloat() / duration
        comicView.post {
          onProgress?.invoke(timeProgress)
        }
      }
      timer = Timer().apply { schedule(scrollTask!!, 0L, 200L) }
    }
  }

  /**
   * currentIndex is kept so start resumes. A posted step is removed, and the progress timer ends.
   */
  fun stop() {
    running = false
    Logger.debug("ComicView", "AutoScrollHelper.stop")
    scrollTask?.cancelled = true
    // the timer ends with the stop; start schedules a new task on a new timer
    timer?.cancel()
    scrollTask = null
    comicView.removeCallbacks(scrollRunnable)
    paused = true
    pauseTime = SystemClock.elapsedRealtime()
    comicView.audioPlayer.pause()
  }
}
