/*
 * Drives the login screen: it watches the typed mobile number to set the tip and whether submit is
 * enabled, requests SMS codes, and runs third-party login from an authorization callback.
 * loginMode ties these together. In mode 0, plain mobile login, an 11-digit number is enough to
 * enable submit. Modes 1 to 3 are set by shareListener for a third-party platform, and in them
 * each 11-digit number goes through userRepo.checkMobile first. A successful authorization builds
 * a ThirdLoginForm, keeps it in thirdLoginForm and sends it to userRepo.login; the outcome reaches
 * the screen as a ResponseEnvelope in loginResult.
 */
package com.evneren.flash.ui.login

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.R
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.ThirdLoginForm
import cn.almenex.common.utils.Logger as LogUtils
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareException
import com.evneren.lib.share.SharePlatform
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.net.SocketTimeoutException

class LoginViewModel(private val userRepo: UserRepo, private val currentUser: UserProfileRepository, private val tokenStorage: TokenStore, context: Context) : ViewModel() {
    var mobileInput = MutableLiveData<String>()
    val tipText = MutableLiveData<CharSequence>()
    val submitEnabled = MutableLiveData<Boolean>()
    val loginResult = MutableLiveData<ResponseEnvelope<TokenResult?>>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Tip strings are resolved once at construction and reused for the life of the object.
     */
    private val unregTip = context.getString(R.string.mobile_unreg_tip)
    private val regedTip = context.getString(R.string.mobile_reged_tip)
    private val networkErrorTip = context.getString(R.string.error_msg_network)
    /**
     * Set by thirdLogin before the request goes out, so it holds the last form even when login
     * fails; only setLoginMode(0) clears it.
     */
    var thirdLoginForm: ThirdLoginForm? = null
    var loginMode = 0
    @JvmName("changeLoginMode") // the property's own setter is setLoginMode on the JVM
    fun setLoginMode(mode: Int) {
        loginMode = mode
        // Only mode 0 resets the tip and clears the third-party form; modes 1 to 3 keep both, so a
        // form survives a switch between platforms.
        if (mode == 0) {
            tipText.setValue(unregTip)
            thirdLoginForm = null
        }
    }

    val shareListener = object : SharePlatform.ShareListener {
        override fun onShareActionSuccess(actionName: String?, info: HashMap<String, String>?) {
            LogUtils.debug("success $actionName, $info")
            ToastUtils.show("授权成功")
            // Without info, an action name or a uid nothing more happens after the toast; avatar
            // and nickname fall back to empty strings.
            info ?: return
            actionName ?: return
            val uid = info["uid"] ?: return
            val headerUrl = info["avatar"] ?: ""
            val nick = info["nickname"] ?: ""
            // Names are matched exactly, so "weibo" gives mode 3 but "Weibo" falls to else and
            // returns before the mode changes.
            when (actionName) {
                "WeChat" -> setLoginMode(1)
                "QQ" -> setLoginMode(2)
                "weibo" -> setLoginMode(3)
                else -> return
            }

            // Any value but "man" or "women", including a missing key, maps to 3.
            val gender = when (info["sex"]) {
                "man" -> 1
                "women" -> 2
                else -> 3
            }
            // source reads loginMode after the when above has set it, so it matches the
            // authorizing platform.
            val formData = ThirdLoginForm(
                    source = loginMode,
                    openId = uid,
                    headUrl = headerUrl,
                    nickName = nick,
                    gender = gender,
                    province = info["province"],
                    city = info["city"])
            thirdLogin(formData)
        }

        override fun onShareActionFail(actionName: String?, platformCode: Int, throwable: Throwable?) {
            Logger.errorWithThrowable("LoginViewModel", "onShareActionFail $actionName, $platformCode ", throwable)
            if (throwable is ShareException && !throwable.message.isNullOrBlank()) {
                ToastUtils.show(throwable.message)
            } else {
                ToastUtils.show("第三方授权失败")
            }
        }

        override fun onShareActionCancel(actionName: String?) {
            LogUtils.debug("cancel $actionName")
        }
    }

    init {
        // Each new instance logs out through userRepo before any input is observed.
        userRepo.logout()
        submitEnabled.postValue(false)
        tipText.postValue(unregTip)
        // The observer stays registered for the whole life of this object and runs on every change
        // of mobileInput.
        mobileInput.observeForever(Observer<String> {
            val mobile = it
            // Only exactly 11 characters count as complete; e.g. 10 digits disables submit and,
            // outside mode 0, clears the tip.
            if (mobile.length == 11) {
                if (loginMode == 0) {
                    submitEnabled.setValue(true)
                } else {
                    // A failed check shows the server message, or the network tip, and leaves
                    // submit as it was; if the mode is back at 0 by then, it enables submit and
                    // shows the unregistered tip instead.
                    userRepo.checkMobile(mobile)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Boolean> {
                                // loginMode is read again when the answer arrives, since it may
                                // have changed while the check ran. In third-party mode a
                                // registered number shows regedTip, sets isLoading and keeps
                                // submit off; an unregistered one clears the tip and enables
                                // submit.
                                if (loginMode != 0) {
                                    tipText.postValue(if (it) regedTip else "")
                                    isLoading.postValue(it)
                                    submitEnabled.postValue(!it)
                                } else {
                                    submitEnabled.setValue(true)
                                    tipText.postValue(unregTip)
                                }
                            }, Consumer<Throwable> { e ->
                                Log.e("LoginViewModel", "checkMobile", e)
                                if (loginMode != 0) {
                                    isLoading.postValue(false)
                                    tipText.postValue((e as? ApiException)?.errorMessage ?: networkErrorTip)
                                } else {
                                    submitEnabled.setValue(true)
                                    tipText.postValue(unregTip)
                                }
                            })
                }
            } else {
                if (loginMode != 0) {
                    tipText.postValue("")
                }
                submitEnabled.setValue(false)
            }
        })
    }


    /**
     * Asks the server to send an SMS code to the entered number. Null while no number is entered;
     * a failure shows the server's message (or a fixed text) as a toast.
     */
    fun submitMobile(): Observable<Boolean>? {
        // No request is built while mobileInput has never had a value.
        val mobile = mobileInput.value ?: return null
        // The toast from doOnError is added to the stream, but the error still reaches whoever
        // subscribes, and nothing is sent until someone does.
        return userRepo.sendSmsCode(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorToastConsumer())
    }

    private fun thirdLogin(formData: ThirdLoginForm) {
        thirdLoginForm = formData
        userRepo.login(formData).observeOn(AndroidSchedulers.mainThread()).subscribe(LoginSuccessConsumer(), LoginErrorConsumer())
    }

    private inner class LoginSuccessConsumer : Consumer<TokenResult> {
        override fun accept(t: TokenResult) {
            // Code 0 with an empty message marks success; the failures below use 1.
            loginResult.postValue(ResponseEnvelope<TokenResult?>(0, "", t))
            tipText.postValue("")
        }
    }

    private inner class LoginErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e("LoginViewModel", "thirdLogin", e)
            // Message order: the server's errorMessage, then the network tip for a timeout,
            // otherwise a fixed failure text.
            when (e) {
                is ApiException -> loginResult.postValue(ResponseEnvelope<TokenResult?>(1, e.errorMessage, null))
                is SocketTimeoutException -> loginResult.postValue(ResponseEnvelope<TokenResult?>(1, networkErrorTip, null))
                else -> loginResult.postValue(ResponseEnvelope<TokenResult?>(1, "登录失败", null))
            }
        }
    }

    private class ErrorToastConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is ApiException) {
                ToastUtils.show(e.errorMessage)
            } else {
                ToastUtils.show("获取验证码失败")
            }
        }
    }

    companion object
}
