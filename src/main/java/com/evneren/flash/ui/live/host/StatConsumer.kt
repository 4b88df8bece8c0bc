/*
 * Receives live statistics and writes display strings into the view model's LiveData.
 */
package com.evneren.flash.ui.live.host

import io.reactivex.functions.Consumer
import com.evneren.flash.model.live.LiveStatInfo
import com.evneren.flash.utils.TimeFormatUtils
import com.evneren.flash.utils.formatCount
import com.evneren.flash.utils.formatFloat

/**
 * 将直播统计数据写入 [LiveHostViewModel]
 */
internal class StatConsumer(private val viewModel: LiveHostViewModel) : Consumer<LiveStatInfo> {
    override fun accept(info: LiveStatInfo) {
        val liveStat = info.liveStat
        // liveNum is set with setValue, so accept must run on the main thread, while the other
        // fields use postValue.
        viewModel.liveNum.value = "${liveStat.liveNum}" // 直播热度
        // Negative durations are clamped to 0 before being multiplied by 1000, so 90 becomes 90000
        // and -5 becomes 0.
        val time = kotlin.math.max(liveStat.duration, 0)
        viewModel.duration.postValue(TimeFormatUtils.formatDuration(time * 1000L)) // 直播时长
        // If goldAmount does not parse as a float, the raw string is shown as it is.
        viewModel.goldAmount.postValue(liveStat.goldAmount.toFloatOrNull()?.formatFloat()
            ?: liveStat.goldAmount)
        viewModel.followTotal.postValue(liveStat.followTotal.formatCount())
    }
}
