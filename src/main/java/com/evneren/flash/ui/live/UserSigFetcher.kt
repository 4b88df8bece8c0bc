/*
 * Fetches an IM login signature from the live backend and reports it through an ImCallback. The
 * request uses the stored access token when it is not blank, and the device id otherwise. It runs
 * on the io scheduler, retries once when the error is a token exception, and delivers results on
 * the main thread.
 */
package com.evneren.flash.ui.live

import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.app.DeviceInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

class UserSigFetcher(private val liveRepository: LiveRepository) : IMMessageManager.UserSigProvider {

    override fun provideUserSig(callback: IMMessageManager.ImCallback) {
        val token = liveRepository.tokenStorage.getToken().accessToken
        val deviceToken = DeviceInfo.getDeviceId2()

        val params = mutableMapOf<String, String>()

        // Only one credential is sent: the access token takes priority, and the device token is
        // the fallback.
        if (token.isNotBlank()) {
            params["access_token"] = token
        } else {
            params["device_token"] = deviceToken
        }

        liveRepository.liveApiService.getUserSig(params)
                .map { it.data.userSign }
                .subscribeOn(Schedulers.io())
                .retry(1, TokenExceptionFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(UserSigErrorHandler(callback))
                .subscribe(UserSigSuccessHandler(callback), Consumer<Throwable> { })
    }

    object TokenExceptionFilter : Predicate<Throwable> {
        override fun test(it: Throwable): Boolean {
            return ExceptionUtils.isTokenException(it)
        }
    }

    class UserSigErrorHandler(private val callback: IMMessageManager.ImCallback) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Code and message come from ExceptionUtils, with a default text when there is no
            // message.
            val code = ExceptionUtils.getCode(t)
            val message = ExceptionUtils.getMessage(t, "获取UserSig失败")
            callback.onError(code, message)
        }
    }

    class UserSigSuccessHandler(private val callback: IMMessageManager.ImCallback) : Consumer<String> {
        override fun accept(t: String) {
            callback.onSuccess(t)
        }
    }
}
