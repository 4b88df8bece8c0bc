/*
 * Shows or hides the interaction Group from the observed flag, and a ConstraintLayout Group
 * applies that visibility to every view it references.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class InteractionVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<Group>(R.id.interactionGroup).visibility = if (value) View.VISIBLE else View.GONE
    }
}
