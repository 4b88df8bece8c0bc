/*
 * Handles a chosen background image. It asks liveRepo to update the live with the image URL,
 * delivers the result on the Android main thread to ThemeSyncHandler or
 * BackgroundUpdateErrorHandler, and then logs a pop click.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.model.live.BgImage
import com.evneren.flash.model.live.LiveUpdateForm
import com.evneren.flash.utils.analytics.BiUtil

//选择背景回调
internal class BgImageSelectListener(
    private val activity: LiveHostActivity,
    private val popName: String
) :
    (BgImage?) -> Unit {
    override fun invoke(image: BgImage?) {
        with(activity.viewModel) {
            // A null image gives a null url, which orEmpty turns into an empty bgImage for both
            // the form and ThemeSyncHandler.
            val url = image?.url
            // Without a liveId no update is made, but the click below is still logged.
            liveInfo?.liveId?.also {
                liveRepo.updateLive(LiveUpdateForm(liveId = it, bgImage = url.orEmpty()))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ThemeSyncHandler(this, url.orEmpty()), BackgroundUpdateErrorHandler(this))
            }
        }
        BiUtil.trackPopClick(
            eventName = "popclick_093",
            popId = popName,
            pageObj = activity,
            value = arrayOf(
                activity.viewModel.getLiveId(),
                image?.id
            )
        )
    }
}
