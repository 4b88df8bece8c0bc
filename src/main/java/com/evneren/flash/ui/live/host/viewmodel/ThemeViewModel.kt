/*
 * Loads the live-room detail and splits it into two LiveData streams: themes, which always begins
 * with LiveThemeData.EMPTY_THEME, and effects. refreshIfExpired reloads only when the shared
 * throttle reports that its 5000 ms interval has passed.
 */
package com.evneren.flash.ui.live.host.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import cn.almenex.common.utils.Logger
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.model.live.LiveThemeListData
import com.evneren.flash.utils.ClickThrottle

class ThemeViewModel(private val liveRepo: LiveRepository) {
    val themes = MutableLiveData<List<LiveThemeData>>()
    val effects = MutableLiveData<List<LiveEffect>>()

    private val throttle = ClickThrottle(5000L)

    @SuppressLint("CheckResult")
    fun loadThemes() {
        throttle.isWithinInterval()
        // Results are delivered on the main thread because LiveData.value is set directly.
        liveRepo.getLiveDetail()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { data: LiveThemeListData ->
                themes.value = ArrayList<LiveThemeData>().apply {
                    // The empty theme stays first even when the response has no themes.
                    add(LiveThemeData.EMPTY_THEME)
                    data.themes?.let { addAll(it) }
                }
                // Passed through as received, so it can be null.
                effects.value = data.effects
            }, ThemeLoadErrorHandler)
    }

    fun refreshIfExpired() {
        // Reloads only when isWithinInterval() returns false.
        if (!throttle.isWithinInterval()) {
            loadThemes()
        }
    }

    private object ThemeLoadErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Errors are only logged, so themes and effects keep their earlier values.
            Logger.errorWithThrowable("LiveThemeVM", "loadThemeList", throwable)
        }
    }
}
