/*
 * Adapts a Kotlin lambda to RxJava's Consumer and passes each accepted value straight to it.
 */
package com.evneren.flash.ui.home

import io.reactivex.functions.Consumer

internal class InvokeConsumer<T>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        action(t)
    }
}
