/*
 * Wraps a Kotlin function as an RxJava Consumer that forwards each value to it.
 */
package com.evneren.flash.widget.player

import io.reactivex.functions.Consumer

// Helper class for Consumer
internal class ConsumerAdapter<T>(
    private val block: (T) -> Unit
) : Consumer<T> {
    override fun accept(t: T) {
        block(t)
    }
}
