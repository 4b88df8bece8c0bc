/*
 * Passes each emitted Int straight to ReadFragment.forwardSetLemonNum, with no filtering or
 * conversion.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class IntValueObserver(
    private val readFragment: ReadFragment
) : Observer<Int> {
    override fun onChanged(num: Int) {
        readFragment.forwardSetLemonNum(num)
    }
}
