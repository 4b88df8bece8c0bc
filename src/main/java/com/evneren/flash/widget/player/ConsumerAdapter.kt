package com.evneren.flash.widget.player

import b.a.d.e_2

// Helper class for Consumer
internal class ConsumerAdapter<T>(
    private val block: (T) -> Unit
) : e_2<T> {
    /**
     * Passes each value to block unchanged, on the calling thread.
     */
    override fun accept(t: T) {
        block(t)
    }
}
