/*
 * Passes each SingleEvent's content to the callback at most once, marking it handled first; null
 * events and null content are skipped.
 */
package com.evneren.flash.utils

import androidx.lifecycle.Observer

class EventObserver<T>(
        private val onEventUnhandledContent: (T) -> Unit
) : Observer<SingleEvent<T>> {
    override fun onChanged(t: SingleEvent<T>?) {
        if (t != null && !t.handled) {
            t.handled = true
            t.content?.let { onEventUnhandledContent(it) }
        }
    }
}
