/*
 * Passes each non-null flag to the fragment's showNewFansTip, and null throws.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.Observer

internal class OwnerFlagObserver(private val fragment: UserSpaceFragment) : Observer<Boolean> {
    override fun onChanged(data: Boolean?) {
        fragment.showNewFansTip(data!!)
    }
}
