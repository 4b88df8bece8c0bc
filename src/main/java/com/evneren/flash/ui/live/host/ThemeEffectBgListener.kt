/*
 * Applies a theme chosen in the theme view. It updates the live with the theme's elements and
 * background URL and hands the result, on the main thread, to ThemeSyncAction or
 * ThemeUpdateErrorHandler. It then logs a pop click carrying the current tab title.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import com.evneren.flash.model.live.LiveTheme
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.model.live.LiveUpdateForm
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.utils.analytics.BiUtil

internal class ThemeEffectBgListener(
    private val themeView: ThemeEffectConfigView,
    private val activity: LiveHostActivity,
    private val popName: String
) : (View, LiveThemeData) -> Unit {

    /**
     * 主题区选择
     */
    override fun invoke(view: View, theme: LiveThemeData) {
        with(activity.viewModel) {
            // With no liveId nothing is updated, yet the click is still logged.
            liveInfo?.liveId?.also {
                val themeBackgroundUrl = theme.bgImage?.url
                // A theme with no data sends LiveTheme.EMPTY. A missing background URL stays null
                // in the form but reaches ThemeSyncAction as an empty string.
                val liveTheme = theme.data ?: LiveTheme.EMPTY
                liveRepo.updateLive(
                    LiveUpdateForm(liveId = it, themeElements = liveTheme, bgImage = themeBackgroundUrl)
                )
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ThemeSyncAction(this, theme, liveTheme, themeBackgroundUrl.orEmpty()), ThemeUpdateErrorHandler(this))
            }
        }
        // isHost true gives popclick_078; false gives popclick_090.
        val code = if (activity.viewModel.isHost) "popclick_078" else "popclick_090"
        BiUtil.trackPopClick(
            code,
            view,
            popName,
            activity,
            "0",
            themeView.currentTab?.title?.toString(),
            value = arrayOf(
                activity.viewModel.getLiveId(),
                theme.id
            )
        )
    }
}
