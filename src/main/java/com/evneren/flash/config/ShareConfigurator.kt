package com.evneren.flash.config

import android.app.Application
import com.evneren.lib.share.ShareManager
import com.evneren.lib.share.a.QqShare
import com.evneren.lib.share.b.WeChatShare
import com.evneren.lib.share.weibo.WeiboPlatform

/**
 * Sets up the share component and registers the share platforms (QQ, WeChat, Weibo). The app ids are
 * placeholders, like the other SDK keys of the app.
 */
object ShareConfigurator {
    @JvmStatic
    fun initShareSdks(app: Application) {
        ShareManager.init(app, "YOUR_SHARE_APP_KEY")
        ShareManager.register(QqShare.QqShareFactory("YOUR_QQ_APP_ID"))
        ShareManager.register(WeChatShare.WeChatAuthProvider("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET"))
        ShareManager.register(WeiboPlatform.WeiboPlatformFactory())
    }
}
