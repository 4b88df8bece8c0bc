/*
 * Adapts a Kotlin function on a nullable value to an RxJava Consumer.
 */
package com.evneren.flash.ui.read.v3

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: Function1<Any?, Unit>) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
