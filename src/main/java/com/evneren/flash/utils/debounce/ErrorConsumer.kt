/*
 * Prints the stack trace of an RxJava error unless it is an ApiException whose code is 10011,
 * 10111 or 10113. A CompositeException holding such an exception is also left silent.
 * matchesApiError is public so other handlers can make the same check.
 */
package com.evneren.flash.utils.debounce

import com.cyvario.data_sdk.exception.ApiException
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class ErrorConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // A null value returns quietly.
        val it = t as Throwable? ?: return
        if (!matchesApiError(it)) it.printStackTrace()
    }

    companion object {
        fun matchesApiError(it: Throwable): Boolean {
            when (it) {
                is CompositeException -> {
                    // Only the first ApiException in the composite is checked, so a later one with
                    // a listed code does not count.
                    val exception = it.exceptions.firstOrNull { it is ApiException } as? ApiException
                    exception ?: return false
                    return hasHandledCode(exception)
                }
                is ApiException -> {
                    return hasHandledCode(it)
                }
            }
            return false
        }

        private fun hasHandledCode(apiException: ApiException) = when (apiException.code) {
            10011, 10111, 10113 -> true
            else -> false
        }

    }
}
