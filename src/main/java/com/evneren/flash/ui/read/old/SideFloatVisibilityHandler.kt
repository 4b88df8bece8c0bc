/*
 * Function object that takes a side float view and two flags, and logs an analytics event only
 * when the view is collapsed by the user.
 */
package com.evneren.flash.ui.read.old

import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.SideFloatView

/**
 * 侧浮窗显示状态处理器
 * 处理侧浮窗展开和隐藏状态变化
 */
internal class SideFloatVisibilityHandler(private val fragment: OldReadFragment) : (SideFloatView, Boolean, Boolean) -> Unit {

    override fun invoke(view: SideFloatView, collapsed: Boolean, fromUser: Boolean) {
        // Expanding, or collapsing without user action, logs nothing, and the view argument is
        // never read.
        if (collapsed && fromUser) {
            // 创作引导收起埋点
            BiRules.trackEvent("click,draw,create_guide_abbreviate,201", AbTestRepository.AbTestUtil.getRecAbTestParams(),
                fragment.feedData?.authorId.toString(), fragment.feedData?.id.toString(),
                fragment.feedData?.type.toString(), fragment.feedData?.recPackageId.toString())
        }
    }
}
