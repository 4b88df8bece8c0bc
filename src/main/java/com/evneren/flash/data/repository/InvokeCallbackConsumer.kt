/*
 * Ignores each emitted value and runs the optional callback, if given.
 */
package com.evneren.flash.data.repository

import io.reactivex.functions.Consumer

class InvokeCallbackConsumer<T : Any>(private val callback: (() -> Unit)? = null) : Consumer<T> {
    override fun accept(t: T) {
        callback?.invoke()
    }
}
