/*
 * Wraps a Kotlin lambda as an RxJava Function whose apply simply calls it.
 */
package com.evneren.flash.data.repository

import io.reactivex.functions.Function

class FunctionAdapter<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R {
        return function.invoke(t)
    }
}
