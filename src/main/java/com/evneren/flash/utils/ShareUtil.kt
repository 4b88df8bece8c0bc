/*
 * Sends a share to WeChat, QQ, Qzone, Weibo or the clipboard. share first normalises the model's
 * URL, then calls a per-platform method. Most of these check that the client is installed, show a
 * sharing toast, fill the library's parameter object from a ShareModel, and pass it to
 * ShareManager with the caller's listener wrapped in CallbackWrapper. Failures found before
 * ShareManager is reached go straight to the listener. ShareModel's companion builds models from
 * FeedData, with fallback text and a configured default image.
 */
package com.evneren.flash.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import cn.almenex.common.utils.Logger as LogUtils
import com.evneren.flash.R
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.getShareImageUrl
import com.evneren.lib.core.app.AppContext
import cn.almenex.common.utils.Logger
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareException
import com.evneren.lib.share.ShareManager
import com.evneren.lib.share.SharePlatform
import com.evneren.lib.share.a.QqShare
import com.evneren.lib.share.b.WeChatShare
import com.evneren.lib.share.weibo.WeiboPlatform

object ShareUtil {

    /**
     * Shares to a WeChat chat. A missing client gives onShareActionFail with platform "WeChat" and
     * code 0; otherwise the content fills both text and description, and imageUrl is passed as
     * imagePath.
     */
    fun shareWeChatSession(shareModel: ShareModel, callback: SharePlatform.ShareListener) {
        Logger.log("share wechat start")
        if (!AppInstallChecker.isInstalled("WeChat")) {
            callback.onShareActionFail(
                "WeChat",
                0,
                ShareException("没有安装微信", 0, 0)
            )
            return
        }
        // The sharing toast appears only after the install check passes, so a missing client
        // produces no toast.
        ToastUtils.show(R.string.sharing)
        WeChatShare.WeChatShareParams().apply {
            platform = "WeChatSession"
            title = shareModel.title
            text = shareModel.content
            description = shareModel.content
            imagePath = shareModel.imageUrl
            webpageUrl = shareModel.shareUrl
        }.let {
            ShareManager.share(it, CallbackWrapper(callback))
        }
    }


    /**
     * Follows the same flow as shareWeChatSession and differs only in the platform value, which
     * sends the post to the timeline instead of a chat.
     */
    fun shareWeChatMoment(shareModel: ShareModel, callback: SharePlatform.ShareListener) {
        if (!AppInstallChecker.isInstalled("WeChat")) {
            callback.onShareActionFail(
                "WeChat",
                0,
                ShareException("没有安装微信", 0, 0)
            )
            return
        }
        ToastUtils.show(R.string.sharing)
        Logger.log("share wechat moment start")
        WeChatShare.WeChatShareParams().apply {
            platform = "WeChatTimeLine"
            title = shareModel.title
            text = shareModel.content
            description = shareModel.content
            imagePath = shareModel.imageUrl
            webpageUrl = shareModel.shareUrl
        }.let {
            ShareManager.share(it, CallbackWrapper(callback))
        }
    }


    /**
     * The name "QQ" makes AppInstallChecker scan for its three QQ client packages. Because the
     * whole body sits in a try, any Throwable from the check, the toast or ShareManager is logged
     * and reported as a failure with platform "QQ" and code 0.
     */
    fun shareQQ(shareModel: ShareModel, callback: SharePlatform.ShareListener) {
        try {
            if (!AppInstallChecker.isInstalled("QQ")) {
                callback.onShareActionFail(
                    "QQ",
                    0,
                    ShareException("没有安装QQ", 0, 0)
                )
                return
            }
            ToastUtils.show(R.string.sharing)
            Logger.log("share qq start")
            // The image list holds exactly one entry, the model's imageUrl, even when that string
            // is empty.
            QqShare.QqShareParams().also {
                it.scene = "QSession"
                it.title = shareModel.title
                it.summary = shareModel.content
                it.targetUrl = shareModel.shareUrl
                it.imageUrls = ArrayList<String>().also { list ->
                    list.add(shareModel.imageUrl)
                }
                ShareManager.share(it, CallbackWrapper(callback))
            }
        } catch (err: Throwable) {
            LogUtils.errorWithThrowable("ShareUtil", "shareQQ error", err)
            callback.onShareActionFail(
                "QQ", 0, ShareException("分享失败", 0, 0)
            )
        }
    }

    /**
     * Uses the QQ parameter type with scene "Qzone" and goes straight to the toast and
     * ShareManager, with no install check. A thrown error is logged and reported with platform
     * "Qzone".
     */
    fun shareQZone(shareModel: ShareModel, callback: SharePlatform.ShareListener) {
        try {
            ToastUtils.show(R.string.sharing)
            Logger.log("share qq zone start")
            QqShare.QqShareParams().also {
                it.scene = "Qzone"
                it.title = shareModel.title
                it.summary = shareModel.content
                it.targetUrl = shareModel.shareUrl
                it.imageUrls = ArrayList<String>().also { list ->
                    list.add(shareModel.imageUrl)
                }
                ShareManager.share(it, CallbackWrapper(callback))
            }
        } catch (err: Throwable) {
            LogUtils.errorWithThrowable("ShareUtil", "shareQQZone error", err)
            callback.onShareActionFail(
                "Qzone", 0, ShareException("分享失败", 0, 0)
            )
        }
    }

    /**
     * A missing Weibo client is reported with code 6, while the other install failures use 0. The
     * share URL becomes webpageUrl and the content stays separate, although the log line prints
     * the two joined.
     */
    fun shareWeibo(shareModel: ShareModel, callback: SharePlatform.ShareListener) {
        if (!AppInstallChecker.isInstalled("weibo")) {
            callback.onShareActionFail(
                "weibo",
                6,
                ShareException("没有安装微博，请先安装微博", 0, 0)
            )
            return
        }
        ToastUtils.show(R.string.sharing)
        Logger.log("share weibo start")
        Logger.log("share Title = ${shareModel.title}")
        Logger.log("share Text = ${shareModel.content}${shareModel.shareUrl}")
        Logger.log("share ImageUrl = ${shareModel.imageUrl}")
        WeiboPlatform.WeiboShareParams().also {
            it.title = shareModel.title
            val text = shareModel.shareUrl
            it.content = shareModel.content
            it.webpageUrl = text
            it.imageUrls = ArrayList<String>().also { list ->
                list.add(shareModel.imageUrl)
            }
        }.let {
            ShareManager.share(it, CallbackWrapper(callback))
        }
    }

    /**
     * Empty text is not copied and yields onShareActionFail with platform "link", code 0 and a
     * null error; any non-empty text is placed on the clipboard and yields onShareActionSuccess
     * with a null result.
     */
    fun copyLink(text: String, callback: SharePlatform.ShareListener) {
        val clipboard =
            AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var success = false
        if (text.isNotEmpty()) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
            success = true
        }
        if (success) {
            callback.onShareActionSuccess("link", null)
        } else {
            callback.onShareActionFail("link", 0, null)
        }
    }

    /**
     * Returns false for an unrecognised key and does not touch the listener. For a known key it
     * returns true once the platform method returns; the actual outcome arrives only through the
     * listener.
     */
    fun share(
        plat: String,
        shareModel: ShareModel,
        callback: SharePlatform.ShareListener
    ): Boolean {
        // Share URLs without a scheme get an http:// prefix
        if (shareModel.shareUrl.isNotBlank() && !shareModel.shareUrl.startsWith("http")) {
            shareModel.shareUrl =
                "http://${shareModel.shareUrl}"
        }
        when (plat) {
            "weixin" -> shareWeChatSession(shareModel, callback)
            "moment" -> shareWeChatMoment(shareModel, callback)
            "link" -> copyLink(shareModel.shareUrl, callback)
            "qq" -> shareQQ(shareModel, callback)
            "qzone" -> shareQZone(shareModel, callback)
            "weibo" -> shareWeibo(shareModel, callback)
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Turns outcomes into toasts and tells the clipboard ("link") apart from real shares. It is
     * open so callers can override single callbacks, and it ignores cancellation.
     */
    open class DefaultShareCallback : SharePlatform.ShareListener {
        override fun onShareActionSuccess(platform: String?, result: HashMap<String, String>?) {
            if (platform == "link") {
                ToastUtils.show("复制成功")
            } else {
                ToastUtils.show("分享成功")
            }
        }

        override fun onShareActionFail(platform: String?, code: Int, error: Throwable?) {
            if (platform == "link") {
                ToastUtils.show("复制失败")
            } else {
                // When error or its message is null, the toast shows only the failure prefix.
                ToastUtils.show("分享失败:${error?.message ?: ""}")
            }
        }

        override fun onShareActionCancel(platform: String?) {
        }
    }

    /**
     * Forwards each callback unchanged; a null delegate makes every call a no-op. Each
     * ShareManager.share call here gets a new wrapper.
     */
    private class CallbackWrapper(private val delegate: SharePlatform.ShareListener?) :
        SharePlatform.ShareListener {
        override fun onShareActionSuccess(platform: String?, result: HashMap<String, String>?) {
            delegate?.onShareActionSuccess(platform, result)
        }

        override fun onShareActionFail(platform: String?, code: Int, error: Throwable?) {
            delegate?.onShareActionFail(platform, code, error)
        }

        override fun onShareActionCancel(platform: String?) {
            delegate?.onShareActionCancel(platform)
        }
    }

    /**
     * A mutable share payload whose four fields start empty. The factories or the caller fill
     * them, and share may rewrite shareUrl.
     */
    class ShareModel {
        companion object ShareModelFactory {
            /**
             * Both defaults are read once, on the first access to the companion. If
             * ConfigRepository.defaults() has a null shareIcon or shareUrl, the !! throws during
             * that first access.
             */
            val defaultImageUrl: String = ConfigRepository.defaults().shareIcon!!
            private val defaultShareUrl: String = ConfigRepository.defaults().shareUrl!!

            /**
             * A blank or null title or content is replaced by a fixed fallback sentence, and a
             * null shareUrl becomes empty. A blank image selects defaultImageUrl; otherwise
             * getShareImageUrl() supplies the image.
             */
            fun fromFeedSimple(feedData: FeedData): ShareModel {
                val tmp = ShareModel()
                tmp.title =
                    if (feedData.title.isNullOrBlank()) {
                        "我在触映APP发现了如此精彩的内容"
                    } else {
                        feedData.title ?: ""
                    }
                tmp.content =
                    if (feedData.content.isNullOrBlank()) {
                        "这个内容太精彩了，分享给好友，一起享受快乐"
                    } else {
                        feedData.content ?: ""
                    }
                tmp.shareUrl = feedData.shareUrl ?: ""
                if (feedData.image.isNullOrBlank()) {
                    tmp.imageUrl = defaultImageUrl
                } else {
                    tmp.imageUrl = feedData.getShareImageUrl()
                }
                return tmp
            }


            /**
             * Builds the model exactly as fromFeedSimple does.
             */
            fun fromFeedAlt(feedData: FeedData): ShareModel {
                val tmp = ShareModel()
                tmp.title =
                    if (feedData.title.isNullOrBlank()) {
                        "我在触映APP发现了如此精彩的内容"
                    } else {
                        feedData.title ?: ""
                    }
                tmp.content =
                    if (feedData.content.isNullOrBlank()) {
                        "这个内容太精彩了，分享给好友，一起享受快乐"
                    } else {
                        feedData.content ?: ""
                    }
                tmp.shareUrl = feedData.shareUrl ?: ""
                if (feedData.image.isNullOrBlank()) {
                    tmp.imageUrl = defaultImageUrl
                } else {
                    tmp.imageUrl = feedData.getShareImageUrl()
                }
                return tmp
            }

            /**
             * Builds the model exactly as fromFeedSimple does.
             */
            fun fromFeed(feedData: FeedData): ShareModel {
                val tmp = ShareModel()
                tmp.title =
                    if (feedData.title.isNullOrBlank()) {
                        "我在触映APP发现了如此精彩的内容"
                    } else {
                        feedData.title ?: ""
                    }
                tmp.content =
                    if (feedData.content.isNullOrBlank()) {
                        "这个内容太精彩了，分享给好友，一起享受快乐"
                    } else {
                        feedData.content ?: ""
                    }
                tmp.shareUrl = feedData.shareUrl ?: ""
                if (feedData.image.isNullOrBlank()) {
                    tmp.imageUrl = defaultImageUrl
                } else {
                    tmp.imageUrl = feedData.getShareImageUrl()
                }
                return tmp
            }

            /**
             * Leaves title empty and fills only content, in this order: the title, then the
             * content, then the fallback sentence. For example, a blank title with content "abc"
             * gives content "abc". The image comes from getShareImageUrl(640, 960).
             */
            fun fromFeedTitleOrContent(feedData: FeedData): ShareModel {
                val tmp = ShareModel()
                // Falls back to the content when the title is blank
                val text = if (feedData.title.isNullOrBlank()) feedData.content else feedData.title
                tmp.content =
                    if (text.isNullOrBlank()) {
                        "我在触映APP发现了如此精彩的内容"
                    } else {
                        text
                    }
                tmp.shareUrl = feedData.shareUrl ?: ""
                if (feedData.image.isNullOrBlank()) {
                    tmp.imageUrl = defaultImageUrl
                } else {
                    tmp.imageUrl = feedData.getShareImageUrl(640, 960)
                }
                return tmp
            }

            /**
             * Builds the model exactly as fromFeedSimple does.
             */
            fun fromFeedPlain(feedData: FeedData): ShareModel {
                val tmp = ShareModel()
                tmp.title =
                    if (feedData.title.isNullOrBlank()) {
                        "我在触映APP发现了如此精彩的内容"
                    } else {
                        feedData.title ?: ""
                    }
                tmp.content =
                    if (feedData.content.isNullOrBlank()) {
                        "这个内容太精彩了，分享给好友，一起享受快乐"
                    } else {
                        feedData.content ?: ""
                    }
                tmp.shareUrl = feedData.shareUrl ?: ""
                if (feedData.image.isNullOrBlank()) {
                    tmp.imageUrl = defaultImageUrl
                } else {
                    tmp.imageUrl = feedData.getShareImageUrl()
                }
                return tmp
            }
        }

        var title: String = ""
        var content: String = ""
        var imageUrl: String = ""
        var shareUrl: String = ""
    }
}
