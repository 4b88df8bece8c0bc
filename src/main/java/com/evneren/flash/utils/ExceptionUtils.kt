/*
 * Turns a throwable into a user-facing message and/or a numeric code, and reports caught
 * exceptions. getMessage, getCode and getCodeAndMessage share one rule: a CompositeException is
 * reduced to its first inner exception, and network exceptions are checked before ApiException.
 * Anything else falls back to the caller's default text and code 0. isTokenException checks an
 * ApiException against a fixed set of codes.
 */
package com.evneren.flash.utils

import androidx.annotation.Keep
import io.reactivex.exceptions.CompositeException
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.exception.ApiException
import com.evneren.flash.R
import com.evneren.lib.core.app.AppContext
import com.tencent.bugly.crashreport.CrashReport
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

@Keep
object ExceptionUtils {

    fun isNetworkException(it: Throwable): Boolean {
        // SocketTimeoutException needs its own check because it does not extend SocketException;
        // UnknownHostException and UnknownServiceException also stand outside that hierarchy.
        return it is SocketException || it is SocketTimeoutException || it is UnknownHostException || it is UnknownServiceException
    }

    fun getMessage(it: Throwable, def: String): String {
        // For a CompositeException the first of its exceptions is classified instead; if it has none the wrapper itself is
        // used.
        val error = if (it is CompositeException) { //多个内部错误
            it.exceptions.firstOrNull() ?: it
        } else it

        return when {
            isNetworkException(error) -> { //网络连接错误
                AppContext.getApplication().getString(R.string.error_msg_network)
            }
            error is ApiException -> { //后台业务错误
                error.errorMessage
            }
            else -> {
                def
            }
        }
    }

    /**
     * Network failures give -1, an ApiException gives its own code and everything else gives 0; a
     * SocketTimeoutException wrapped as the first entry of a CompositeException still yields -1.
     */
    fun getCode(it: Throwable): Int {
        val error = if (it is CompositeException) { //多个内部错误
            it.exceptions.firstOrNull() ?: it
        } else it

        return when {
            isNetworkException(error) -> { //网络连接错误
                -1
            }
            error is ApiException -> { //后台业务错误
                error.code
            }
            else -> {
                0
            }
        }
    }

    /**
     * Applies the same classification as getMessage and getCode in one pass and returns (message,
     * code); an UnknownHostException gives (network message, -1).
     */
    fun getCodeAndMessage(it: Throwable, def: String): Pair<String, Int> {
        val error = if (it is CompositeException) { //多个内部错误
            it.exceptions.firstOrNull() ?: it
        } else it

        return when {
            isNetworkException(error) -> { //网络连接错误
                Pair(
                    AppContext.getApplication().getString(R.string.error_msg_network),
                    -1
                )
            }
            error is ApiException -> { //后台业务错误
                Pair(
                    error.errorMessage,
                    error.code
                )
            }
            else -> {
                Pair(
                    def,
                    0
                )
            }
        }
    }

    /**
     * Null and non-ApiException throwables return false; only the four listed codes return true.
     */
    fun isTokenException(e: Throwable?): Boolean {
        if (e == null) return false
        return if (e is ApiException) {
            e.code == 10010 || e.code == 10111 || e.code == 10011 || e.code == 10113
        } else {
            false
        }
    }

    @JvmStatic
    fun reportException(e: Throwable) {
        Logger.errorWithThrowable("ExceptionUtils", "reportException", e)
        CrashReport.postCatchedException(e)
    }

}
