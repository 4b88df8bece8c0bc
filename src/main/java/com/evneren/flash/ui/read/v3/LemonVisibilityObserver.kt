/*
 * Toggles the lemon count text and the lemon button together from one Boolean. True shows both;
 * false sets both to GONE, so they take no layout space.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class LemonVisibilityObserver(
    private val readFragment: ReadFragment
) : Observer<Boolean> {
    override fun onChanged(isShowLemon: Boolean) {
        // requireView throws when the fragment has no view, so values must only arrive while the
        // view exists.
        readFragment.requireView().findViewById<TextView>(R.id.lemonNumText).visibility =
            if (isShowLemon) View.VISIBLE else View.GONE
        readFragment.requireView().findViewById<ImageView>(R.id.btnLemon).visibility =
            if (isShowLemon) View.VISIBLE else View.GONE
    }
}
