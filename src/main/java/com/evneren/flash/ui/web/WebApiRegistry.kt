/*
 * Creates the set of native modules offered to page script and registers each with a given web
 * interface, passing along the shared app dependencies held here.
 */
package com.evneren.flash.ui.web

import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.ui.live.IMMessageManager

class WebApiRegistry(
    private val appPreference: AppPreferencesImpl,
    private val currentUser: UserProfileRepository,
    private val tokenStorage: TokenStore,
    private val uploadManager: UploaderProvider,
    private val userSigProvider: IMMessageManager.UserSigProvider,
    private val userRepo: UserRepo
) {
    /**
     * Every call builds new module instances, so each web interface gets its own modules and their
     * state, such as UserApi's pending requests; the host callbacks go only to the modules that
     * need the hosting screen.
     */
    fun registerApis(webInterface: WebInterface, webHost: HostedWebHandler.HostCallbacks) {
        // 添加 js 供页面调用的方法
        webInterface.registerApi(AppInfoWebApi(appPreference))
        webInterface.registerApi(UserApi(currentUser, tokenStorage, appPreference, userRepo))
        webInterface.registerApi(ShareWebApi())
        webInterface.registerApi(WebBridgeHandler(webHost, currentUser))
        webInterface.registerApi(SystemApi())
        webInterface.registerApi(RechargeWebApi(webHost))
        webInterface.registerApi(UploadImageWebApi(webHost, uploadManager, currentUser))
        webInterface.registerApi(IMWebApi(currentUser, userSigProvider))
        webInterface.registerApi(PermissionWebApi(webHost))
        webInterface.registerApi(AlipayAuthWebApi(webHost, userRepo))

    }
}
