/*
 * Applies a background music choice. A musicId of 0 clears the current track, and any other id
 * becomes the selected bgm and is downloaded. The download outcome reaches the success or error
 * handler on the main thread, and both handlers receive the view model.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.utils.analytics.BiTracker

internal class BgmSelectHandler(
    private val activity: LiveHostActivity
) : (BackgroundMusicData) -> Unit {
    override fun invoke(bgm: BackgroundMusicData) {
        with(activity.viewModel) {
            // Clearing sets bgmLiveData to null and passes a null path to livePushUtil, with no
            // download.
            if (0 == bgm.musicId) {
                bgmLiveData.value = null
                livePushUtil.setBgmPath(null)
            } else {
                bgmLiveData.value = bgm
                liveRepo.downloadBgm(
                    bgm
                )
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(BgmDownloadSuccessHandler(this), BgmDownloadErrorHandler(this))
            }
        }

        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_musicpop",
            subPos = "bgm_music",
            values = *arrayOf(bgm.musicId.toString())
        )
    }
}
