/*
 * Forwards each tag string unchanged to the fragment's setTag.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 标签观察者 */
internal class TagObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(value: String) { fragment.setTag(value) }
}
