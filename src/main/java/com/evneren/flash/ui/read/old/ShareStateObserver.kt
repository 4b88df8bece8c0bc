/*
 * Copies the observed readiness into the share view model's isReady and shareEnabled, counting
 * null as false.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

class ShareStateObserver(val fragment: OldReadFragment) : Observer<Boolean?> {
    override fun onChanged(ready: Boolean?) {
        val vm = fragment.shareViewModel
        vm.isReady = ready == true
        vm.shareEnabled.value = ready == true
    }
}
