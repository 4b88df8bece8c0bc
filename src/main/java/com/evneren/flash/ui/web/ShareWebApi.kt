package com.evneren.flash.ui.web

import com.evneren.flash.utils.ShareUtil
import com.evneren.lib.share.SharePlatform
import org.json.JSONObject

/**
 * Shares a page from the web view (JS `share(type, url, title, desc, img)`), through
 * [ShareUtil.share]. The type numbers are the share sheet's order: 1 WeChat, 2 Moments, 3 QQ,
 * 4 QZone, 5 Weibo, 6 copy link.
 */
class ShareWebApi : BaseWebModule() {

    override fun getMethodNames(): Array<String> = arrayOf("share")

    override fun doInvoke(methodName: String, callId: String, data: JSONObject): Any? {
        val result = share(
            data.optInt("type"), data.optString("url"), data.optString("title"),
            data.optString("desc"), data.optString("img"), ShareUtil.DefaultShareCallback()
        )
        return result
    }

    fun share(type: Int, url: String, title: String, desc: String, img: String, callback: SharePlatform.ShareListener): Boolean {
        val model = ShareUtil.ShareModel()
        model.shareUrl = url
        model.title = title
        model.content = desc
        model.imageUrl = img
        val plat = when (type) {
            1 -> "weixin"
            2 -> "moment"
            3 -> "qq"
            4 -> "qzone"
            5 -> "weibo"
            6 -> "link"
            else -> ""
        }
        return ShareUtil.share(plat, model, callback)
    }
}
