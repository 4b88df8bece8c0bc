/*
 * Wraps a raw grab status code: 1 reads as success, 2 as timeout, and any other value as neither.
 */
package com.evneren.flash.model.emojidub

data class DubGrabResult(val grabStatus: Int) {

    val grabSuccess: Boolean
        get() {
            return grabStatus == 1
        }
    val isTimeout: Boolean
        get() {
            return grabStatus == 2
        }
}
