package com.evneren.flash.ui.read

import io.reactivex.functions.Consumer

/**
 * Lets a Kotlin function be passed where a Consumer is expected; accept forwards each value to it.
 */
internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
