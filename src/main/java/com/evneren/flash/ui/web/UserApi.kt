/*
 * Bridges the signed-in user's state to page script: it answers queries for the profile, user id
 * and access token, starts login or a background profile refresh, and pushes login, logout,
 * profile-update and token-change events to the page. onAttach opens two subscriptions that
 * onDetach disposes. doInvoke remembers the latest request id per method name; the one kept for
 * requestLogin is answered later, when the login event arrives.
 */
package com.evneren.flash.ui.web

import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.UserRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * 用户相关的供js使用的api
 */
class UserApi(
    private val currentUser: UserProfileRepository,
    private val tokenStorage: TokenStore,
    private val appPreference: AppPreferencesImpl,
    private val userRepo: UserRepo
) : BaseWebModule() {
    /**
     * Held so a repeated onAttach disposes the previous subscription before opening a new one, and
     * onDetach can end both.
     */
    private var userDisposable: Disposable? = null
    private var tokenDisposable: Disposable? = null

    /**
     * Method name to the most recent non-blank request id recorded for that method.
     */
    private val pendingRequestIds = mutableMapOf<String, String>()

    override fun getMethodNames(): Array<String> {
        return arrayOf(
            "requestLogin",
            "getUserData",
            "getAccessToken",
            "getUserId",
            "updateAccessToken"
        )
    }

    override fun onAttach(webInterface: WebInterface) {
        super.onAttach(webInterface)
        userDisposable?.dispose()
        userDisposable = UserProfileRepository.observeAll(currentUser)
            .subscribe {
                // 1: 登录, 2: 登出, 4: 用户信息更新
                when (it.action) {
                    1 -> {
                        notifyLoginChanged(it.userProfile)
                    }
                    2 -> {
                        notifyLogout()
                    }
                    4 -> {
                        notifyUserInfoUpdate()
                    }
                }
            }

        tokenDisposable?.dispose()
        tokenDisposable = tokenStorage.tokenSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Token changes are delivered on the main thread and forwarded as the new access
                // token.
                this.webInterface?.callWebMethod("onAppAccessTokenChange", arrayOf(it.accessToken)) {}
            }
    }

    override fun onDetach() {
        super.onDetach()
        userDisposable?.dispose()
        tokenDisposable?.dispose()
    }

    /**
     * Returns an empty object when no web interface is attached; otherwise the profile serialized
     * with its gson, plus the current access token and the device id as installToken.
     */
    private fun buildUserJson(profile: UserProfile): JSONObject {
        val webInterface = webInterface ?: return JSONObject()
        val userJsonObject = JSONObject(webInterface!!.gson.toJson(profile))
        userJsonObject.put("accessToken", tokenStorage.getToken().accessToken)
        userJsonObject.put("installToken", appPreference.getDeviceId())
        return userJsonObject
    }

    override fun doInvoke(name: String, requestId: String, params: JSONObject): Any? {
        // A new call for the same method cancels the request still pending under that name before
        // recording its own id; blank ids are not recorded.
        pendingRequestIds[name]?.let {
            webInterface?.cancelInvoke(it)
        }
        if (requestId.isNotBlank()) {
            pendingRequestIds[name] = requestId
        }
        when (name) {
            "updateAccessToken" -> {
                userRepo.fetchProfileInBackground()
            }
            "requestLogin" -> {
                // The result is sent later by notifyLoginChanged, not returned here.
                AppRouter.postLoginDelayed(context ?: return null)
            }
            "getUserData" -> {
                return buildUserJson(currentUser.getUserProfile())
            }
            "getUserId" -> {
                return currentUser.getUserProfile().userId
            }
            "getAccessToken" -> {
                return tokenStorage.getToken().accessToken
            }
            else -> {
            }
        }
        return null
    }

    fun isLoggedIn(): Boolean {
        // Requires both a valid profile and a non-empty access token.
        return currentUser.getUserProfile().isValid && tokenStorage.getToken().accessToken.isNotEmpty()
    }

    private fun notifyLoginChanged(profile: UserProfile) {
        val webInterface = webInterface ?: return
        webInterface.callWebMethod("is_logined", arrayOf()) {}
        // Removing the entry means a pending requestLogin is answered at most once, with the same
        // JSON getUserData returns.
        pendingRequestIds.remove("requestLogin")?.let { webInterface.sendInvokeResult(it, buildUserJson(profile)) }
    }

    private fun notifyLogout() {
        val webInterface = webInterface ?: return
        webInterface.callWebMethod("is_logout", arrayOf()) {}
    }

    private fun notifyUserInfoUpdate() {
        val webInterface = webInterface ?: return
        webInterface.callWebMethod("on_user_info_update", arrayOf()) {}
    }

    companion object
}
