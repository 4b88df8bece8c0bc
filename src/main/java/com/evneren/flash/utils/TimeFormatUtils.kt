/*
 * Formats times for display: a millisecond duration becomes zero-padded HH:mm:ss, and a timestamp
 * becomes today, yesterday, the day before, or a locale date, followed by the locale time.
 * getFileNameFormat exposes the shared file-name SimpleDateFormat.
 */
package com.evneren.flash.utils

import android.content.Context
import android.text.format.DateUtils
import com.evneren.flash.R
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.ceil

object TimeFormatUtils {

    private val fileNameFormat = SimpleDateFormat("yyyy-MM-dd_HHmmss")

    @JvmStatic
    fun getFileNameFormat(): SimpleDateFormat {
        return fileNameFormat
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Milliseconds round up to whole seconds: 3,601,500 ms gives 3602 s, which is 1 h, 0 min
        // and 2 s and formats as "01:00:02". Hours are not capped at 24.
        val totalSeconds = ceil(duration / 1000.0).toLong()
        val hours = totalSeconds / 3600L
        val remainder = totalSeconds % 3600L
        val minutes = remainder / 60L
        val seconds = remainder % 60L
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds)
    }

    /**
     * Only values below 10 get a leading zero, so 5 becomes "05" and 123 stays "123".
     */
    private fun padTwoDigits(l: Long) = l.takeIf { it < 10 }?.let { "0$it" } ?: l.toString()

    // 同年同月内显示今天/昨天/前天，否则显示日期，后接时间
    @JvmStatic
    fun formatDayAndTime(context: Context, time: Long): String {
        // Today's day, month and year are read first, because the same calendar is then moved to
        // the given time.
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        calendar.timeInMillis = time
        val date = if (year == calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == month) {
            // Within the same month and year, a day-of-month difference of 0, 1 or 2 selects a
            // label; future times (negative differences) and older days fall back to the date.
            when (day - calendar.get(Calendar.DAY_OF_MONTH)) {
                0 -> context.getString(R.string.today)
                1 -> context.getString(R.string.yestoday)
                2 -> context.getString(R.string.the_day_before_yestoday)
                else -> DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
            }
        } else {
            DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
        }
        return date + " " + DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)
    }

}
