/*
 * Shows the creation button for true and sets it GONE for false, so it takes no layout space.
 * requireView throws if the fragment's view is absent.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 创作按钮可见性观察者 */
internal class CreationButtonObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<TextView>(R.id.creationButton).visibility =
            if (value) View.VISIBLE else View.GONE
    }
}
