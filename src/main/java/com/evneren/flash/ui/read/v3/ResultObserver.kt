package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import d.j_2

internal class ResultObserver(private val fragment: ReadFragment) : Observer<j_2> {
    override fun onChanged(value: j_2) {
        // Every value emitted on this source is handled as a load error.
        fragment.onLoadError(value)
    }
}
