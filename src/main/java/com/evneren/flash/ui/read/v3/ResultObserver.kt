/*
 * Forwards each emitted String and Int pair unchanged to the fragment's onLoadError.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class ResultObserver(private val fragment: ReadFragment) : Observer<Pair<String, Int>> {
    override fun onChanged(value: Pair<String, Int>) {
        fragment.onLoadError(value)
    }
}
