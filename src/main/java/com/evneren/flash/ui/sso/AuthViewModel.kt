/*
 * Holds the state for the authorization screen and produces its result. setup fills in the
 * caller's name, icon and permission text from the package manager. A subscription opened in init
 * keeps the user name, avatar and login flag in step with the user profile repository until
 * onCleared disposes it. Accepting either authorizes at once or, with no valid profile, opens
 * login and remembers that, so the next profile Update authorizes automatically. authorize posts
 * an AuthResult whose data is the MD5 of the current user id, which the activity passes back to
 * its caller.
 */
package com.evneren.flash.ui.sso

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.Md5Utils
import cn.almenex.common.utils.SignatureUtils
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter

class AuthViewModel(
    private val context: Context,
    private val currentUser: UserProfileRepository
) : ViewModel() {

    val appName = MutableLiveData<CharSequence>()
    val appIcon = MutableLiveData<Drawable>()
    val userName = MutableLiveData<String>()
    val userAvatar = MutableLiveData<String>()
    val permInfo = MutableLiveData<String>()
    val loggedIn = MutableLiveData<Boolean>()
    val authResult = MutableLiveData<AuthResult>()

    // Set when the user had to log in first; authorization continues once the login arrives
    private var loginRequested = false
    private var disposable: Disposable? = null

    init {

        this.disposable = UserProfileRepository.observeAll(currentUser)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { userProfileChange ->
                if (userProfileChange.action != UserProfileRepository.Refresh) {
                    loggedIn.postValue(userProfileChange.userProfile.isValid)
                }
                if (userProfileChange.userProfile.isValid) {
                    userName.postValue(userProfileChange.userProfile.nickname)
                    userAvatar.postValue(userProfileChange.userProfile.avatar)
                } else {
                    // With no valid profile, the name slot shows the login label instead of a
                    // nickname, and the avatar keeps whatever value it had before.
                    userName.postValue(context.getString(R.string.login))
                }
                // Example: the user taps accept while logged out, so loginRequested becomes true
                // and login opens. When login completes and an Update arrives, authorize runs
                // without a second tap.
                if (loginRequested && userProfileChange.action == UserProfileRepository.Update) {
                    authorize()
                }
            })
    }

    /**
     * Disposing stops repository callbacks from posting into this view model's LiveData after it
     * has been cleared.
     */
    override fun onCleared() {
        val d = disposable
        if (d != null) {
            d.dispose()
        }
        super.onCleared()
    }

    fun setup(packageName: String) {
        val packageManager = context.packageManager
        // getApplicationInfo throws PackageManager.NameNotFoundException for a package that is not
        // installed, and nothing here catches it.
        val appInfo = packageManager.getApplicationInfo(packageName, 0)
        appInfo.loadIcon(packageManager)?.let {
            appIcon.postValue(it)
        }
        val label = appInfo.loadLabel(packageManager)
        appName.postValue(label ?: "")
        // The permission text is Chinese and embeds the caller's label; trimMargin strips the
        // leading pipe from the second line.
        permInfo.postValue(
            """·获得你的公开信息（昵称/头像/性别）
|·允许使用绑定你在触映上的账号绑定${label}账号以及使用相关服务""".trimMargin()
        )
        Logger.debug("AuthViewModel", "setup: packageName=$packageName, label=$label, signs=${SignatureUtils.getSignatureHashes(context, packageName)}")
    }

    fun onAcceptAuthClick(view: View?) {
        view?.let {
            if (currentUser.getUserProfile().isValid) {
                authorize()
            } else {
                loginRequested = true
                AppRouter.openLogin(it.context)
            }
        }
    }

    fun authorize() {
        authResult.postValue(
            AuthResult(
                Md5Utils.md5(
                    currentUser.getUserProfile().userId
                )
            )
        )
    }

    /**
     * errorCode 0 means success; authorize sets only data, so errorCode and errorMsg keep their
     * defaults there.
     */
    class AuthResult(var data: String? = null) {
        var errorCode = 0
        var errorMsg: String? = null
    }
}
