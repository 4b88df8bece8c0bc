package com.evneren.flash.utils.analytics

import androidx.lifecycle.Lifecycle

/**
 * BI页面配置
 * @param displayEvent 曝光事件名，默认为空
 * @param quitEvent 退出事件名，默认为空
 * @param enabled 是否启用注解监听
 * @param pageId PageID
 * @param lifecycleEvent 哪个生命钩子方法监听，默认ON_RESUME
 * @param sourcePageId 上一页PageID，默认为空
 * @param remark 备注
 */
annotation class BiPage(
    val displayEvent: String = "",
    val quitEvent: String = "",
    val enabled: Boolean = true,
    val pageId: String = "",
    val lifecycleEvent: Lifecycle.Event = Lifecycle.Event.ON_RESUME,
    val sourcePageId: String = "",
    val remark: String = ""
)
