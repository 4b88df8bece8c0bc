/*
 * Dispatches the named commands that web pages send through the bridge and turns each one into
 * host window changes or app screen launches. doInvoke checks the parameters first, then hands the
 * UI work to cb.post and returns at once. The result is true when a command is accepted, an error
 * string when parameters are rejected, or the padding value for getTopPadding. The host is held
 * weakly by the base class, so every call first checks that it is still alive.
 */
package com.evneren.flash.ui.web

import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.web.HostedWebHandler.HostCallbacks
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.advertisement.RewardVideoActivity
import org.json.JSONObject

/**
 * JS bridge handler.
 * Exposes command names expected by the H5 frontend.
 *
 * @param currentUser Accessor for the current user profile data.
 */
class WebBridgeHandler(
    host: HostCallbacks,
    private val currentUser: UserProfileRepository
) : HostedWebHandler(host) {

    /**
     * Only these names are dispatched; any entry here without a matching branch below still gets
     * true from the else branch.
     */
    override fun getMethodNames(): Array<String> = arrayOf(
        "closeAPPWebView", "hideTitleBar", "showTitleBar",
        "openUrl", "getTopPadding",
        "openLiveCreation", "openLivePlayer", "goPayDetail",
        "back", "openRewardVideo", "openContentRead", "openCreation",
        "openDubGame", "keepScreenOn"
    )

    override fun doInvoke(name: String, requestId: String, params: JSONObject): Any? {
        // A host that has been collected yields null, while a missing web interface or context
        // yields false, so callers can tell the two apart.
        val host = getHost() ?: return null
        val cb = webInterface ?: return false
        // The context is taken once here and captured by the posted actions
        val context = cb.context ?: return false

        // Each branch returns as soon as it posts its action, so true means the work was queued,
        // not that it finished.
        return when (name) {
            "getTopPadding" -> host.getTopPadding()

            "openUrl" -> {
                // org.json's optString gives an empty string when the key is missing, which the
                // empty check then rejects.
                val url = params.optString("url")
                if (url.isNullOrEmpty()) {
                    "url不能为空"
                } else {
                    val title = params.optString("title") ?: ""
                    cb.post {
                        AppRouter.openWebView(context, url, title)
                    }
                    true
                }
            }

            "hideTitleBar" -> {
                cb.post { host.setTitleBarVisible(false) }
                true
            }

            "showTitleBar" -> {
                cb.post { host.setTitleBarVisible(true) }
                true
            }

            "goPayDetail" -> {
                // If type is absent it defaults to 3.
                val type = params.optInt("type", 3)
                cb.post {
                    // The profile is read when the posted action runs, not when the call arrives.
                    val isAnchor = currentUser.getUserProfile().isLiveAnchor == 1
                    AppRouter.openIORecord(context, isAnchor, type)
                }
                true
            }

            "openLiveCreation" -> {
                if (host.isLoggedIn()) {
                    "未登录"
                } else {
                    // Check anchor status before allowing live creation
                    val profile = currentUser.getUserProfile()
                    // Both flags must match: anchor equal to 1 and ban not equal to 1; for
                    // example, an anchor with isAnchorBan 1 gets the error string.
                    if (profile.isLiveAnchor == 1 && profile.isAnchorBan != 1) {
                        cb.post { AppRouter.openResSelector(context) }
                        true
                    } else {
                        "不是主播或被禁播"
                    }
                }
            }

            "back" -> {
                cb.post { host.getHostActivity()?.onBackPressed() }
                true
            }

            "openDubGame" -> {
                val id = params.optString("id")
                if (id.isNullOrEmpty()) {
                    "参数不正确"
                } else {
                    cb.post { AppRouter.openDubGame(context, id) }
                    true
                }
            }

            "openCreation" -> {
                cb.post { AppRouter.openResSelector(context) }
                true
            }

            "keepScreenOn" -> {
                // A missing "on" key turns the flag on.
                val on = params.optBoolean("on", true)
                cb.post { host.getHostActivity()?.window?.decorView?.keepScreenOn = on }
                true
            }

            "openContentRead" -> {
                val type = params.optInt("type")
                val id = params.optString("id")
                // optInt returns 0 for a missing or non-numeric type, so such calls are rejected
                // along with an empty id.
                if (type == 0 || id.isEmpty()) {
                    "参数不正确,type:$type, id=$id"
                } else {
                    val extraJson = params.optJSONObject("extra")
                    val bundle = android.os.Bundle()
                    if (extraJson != null) {
                        // Only top-level keys are copied, each value as a string; for example,
                        // {"a":1} becomes "a" = "1" in the bundle.
                        extraJson.keys()?.forEach { key ->
                            bundle.putString(key, extraJson.optString(key))
                        }
                    }
                    cb.post {
                        // The Bundle is filled before posting and captured, so the action uses the
                        // values as they were at call time.
                        val fd = FeedData(id = id, type = type)
                        // The read screen is chosen when the action runs.
                        if (com.evneren.flash.data.repository.FeedRepository.isNewReadStyle()) {
                            AppRouter.startV3Read(context, fd, extras = bundle)
                        } else {
                            AppRouter.startRead(context, fd, extras = bundle)
                        }
                    }
                    true
                }
            }

            "openLivePlayer" -> {
                val liveId = params.optString("liveId", "")
                // isBlank also rejects ids that are only whitespace, such as "  ".
                if (liveId.isBlank()) {
                    "参数liveId不能为空"
                } else {
                    cb.post { AppRouter.openLiveGuest(context, liveId) }
                    true
                }
            }

            "closeAPPWebView" -> {
                // finishHost runs later through cb.post, after true has already gone back to the
                // page.
                cb.post { host.finishHost() }
                true
            }

            "openRewardVideo" -> {
                val extra = params.optString("extra")
                // The extra string is passed through to the activity as it is, without parsing.
                if (extra.isNullOrEmpty()) {
                    "参数extra不能空为"
                } else {
                    cb.post { RewardVideoActivity.start(context, extra) }
                    true
                }
            }

            else -> true
        }
    }

    companion object
}
