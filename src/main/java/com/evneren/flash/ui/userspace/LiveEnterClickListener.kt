/*
 * On an avatar tap in someone else's space, logs a guest click and opens the live room only if the
 * anchor has a live id and isOnline is 1.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiRules

/**
 * 观看直播
 */
internal class LiveEnterClickListener(private val observer: UserSpaceStateObserver) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = observer.fragment
        val viewModel = fragment.viewModel
        if (!viewModel.isSelf) {
            // This is logged even when no live id exists, using an empty string.
            BiRules.trackEvent("click,personal_space_guest,user_headportrait,350",
                    viewModel.anchorInfo?.liveId.orEmpty())

            viewModel.anchorInfo?.liveId?.let {
                if (viewModel.anchorInfo != null && viewModel.anchorInfo?.isOnline == 1) {
                    AppRouter.openLiveGuest(viewModel.context, it)
                }
            }
        }
    }
}
