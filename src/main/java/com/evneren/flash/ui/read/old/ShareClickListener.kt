/*
 * On a share tap, shares the current feed if the user is logged in or routes to login otherwise,
 * then logs a click analytics event either way.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.utils.analytics.BiRules

/**
 * 分享点击监听器
 * 处理分享按钮点击事件
 */
internal class ShareClickListener(private val fragment: OldReadFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.shareViewModel.userRepository.isLogin()) {
            // The !! throws if viewModel.feedData is null when the button is tapped.
            fragment.shareViewModel.shareFeed(fragment.viewModel.feedData!!)
        } else {
            AppRouter.postLoginDelayed(fragment.requireContext())
        }

        // 创作引导点击埋点
        BiRules.trackEvent("click,draw,create_guide_complete,201", AbTestRepository.AbTestUtil.getRecAbTestParams(),
            fragment.feedData?.authorId.toString(), fragment.feedData?.id.toString(),
            fragment.feedData?.type.toString(), fragment.feedData?.recPackageId.toString())
    }
}
