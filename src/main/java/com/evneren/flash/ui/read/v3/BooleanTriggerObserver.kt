/*
 * Observes a Boolean LiveData. On each change it ignores the value and calls
 * ReadFragment.doNothing().
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class BooleanTriggerObserver(
    private val readFragment: ReadFragment
) : Observer<Boolean> {
    override fun onChanged(ignore: Boolean) {
        ignore
        ReadFragment.doNothing()
    }
}
