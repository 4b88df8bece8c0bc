package com.evneren.flash.ui.read

import b.a.d.e_2

/**
 * Lets a Kotlin function be passed where an e_2 is expected; accept forwards each value to it.
 */
internal class FunctionConsumer<T>(private val function: (T) -> Unit) : e_2<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
