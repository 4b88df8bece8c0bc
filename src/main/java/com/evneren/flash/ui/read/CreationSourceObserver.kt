/*
 * Shows the creation source LinearLayout for true and sets it GONE for false, so it takes no
 * layout space. requireView throws if the fragment's view is absent.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 创作来源布局可见性观察者 */
internal class CreationSourceObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<LinearLayout>(R.id._creation_source_layout).visibility =
            if (value) View.VISIBLE else View.GONE
    }
}
