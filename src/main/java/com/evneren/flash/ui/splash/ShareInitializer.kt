/*
 * Applies one shared UI config, with the accent tint and the app name as loading text, to the
 * weibo, QQ and WeChat share platforms, and skips any that ShareManager does not return.
 */
package com.evneren.flash.ui.splash

import io.reactivex.functions.Consumer
import com.evneren.flash.R
import com.evneren.lib.core.app.AppContext
import com.evneren.lib.share.ShareManager
import com.evneren.lib.share.SharePlatform
import com.evneren.lib.share.weibo.WeiboSharePlatform

object ShareInitializer : Consumer<Any> {
    override fun accept(t: Any?) {
        SharePlatform.UiConfig().also {
            it.enabled = true
            it.tintColor = R.color.colorAccent
            it.loadingText = AppContext.getApplication().getString(R.string.app_name)
        }.let { config ->
            (ShareManager.getPlatform("weibo"))?.also {
                it.uiConfig = config
                (it as WeiboSharePlatform).ssoEnabled = true
            }
            ShareManager.getPlatform("QQ")?.also { it.uiConfig = config }
            ShareManager.getPlatform("WeChat")?.also { it.uiConfig = config }
        }
    }
}
