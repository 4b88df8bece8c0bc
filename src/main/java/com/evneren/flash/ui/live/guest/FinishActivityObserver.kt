/*
 * Finishes the activity on any emission, whatever its value, null included.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class FinishActivityObserver(private val activity: LiveGuestActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        activity.finish()
    }
}
