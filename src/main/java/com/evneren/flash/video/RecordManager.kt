/*
 * Tracks recording segments as a list of RecordData, each holding the progress where it started,
 * its duration in milliseconds and an optional capture file path. startSegment adds a segment only
 * while recording is true and closes the previous segment by writing the elapsed time into it.
 * DeleteFilesTask removes the files of the given segments.
 */
package com.evneren.flash.video

import androidx.annotation.MainThread
import java.io.File
import java.util.LinkedList
import java.util.Stack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 录音管理
 */
class RecordManager {

    companion object {

        @JvmStatic
        fun now() = System.currentTimeMillis()

        /**
         * 工具方法，获取录音状态下的录音开始
         */
        @JvmStatic
        fun RecordManager.startSegment(progress: Float): RecordManager.RecordData? {
            return this.startSegment(progress, false)
        }
    }

    val durationStack = Stack<Int>()
    var lastRecordTime: Long = 0
    var recording: Boolean = false
    var progress = 0f

    val executor: ExecutorService = Executors.newCachedThreadPool()

    val records = LinkedList<RecordData>()
    /**
     * 开始一个段落
     * @param force 强制，结束上一个段落，并且开始一个新的段落
     */
    @MainThread
    fun startSegment(currentProgress: Float, force: Boolean): RecordManager.RecordData? {
        progress = currentProgress
        if (!recording) return null
        val currentTime = now()
        val timeDiff = currentTime - lastRecordTime
        // Unless forced, a start less than 30 ms after the last one is dropped once any segment
        // exists. With lastRecordTime 1000, a call at 1020 returns null and leaves the time
        // unchanged. A call at 1050 sets the previous segment's duration to 50 and adds a new
        // segment.
        if (!force && timeDiff < 30 && records.size > 0) {
            return null
        }
        lastRecordTime = currentTime
        return synchronized(records) {
            records.lastOrNull()?.duration = timeDiff.toInt()
            RecordData(currentProgress).also {
                records.add(it)
            }
        }
    }

    data class RecordData(
        val progress: Float,
        var duration: Int = 0,
        var captureFile: String? = null
    )

    class DeleteFilesTask(vararg val files: RecordData) : Runnable {
        override fun run() {
            files.forEach { it.captureFile?.let { File(it).delete() } }
        }
    }
}
