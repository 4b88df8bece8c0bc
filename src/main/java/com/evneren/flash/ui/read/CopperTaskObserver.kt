/*
 * Shows the copper task count and its tip view only while the emitted text is non-empty.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView

internal class CopperTaskObserver(private val fragment: ReadFragment) : Observer<String> {

    override fun onChanged(text: String) {
        fragment.view?.findViewById<TextView>(R.id.copperTaskNumView)?.apply {
            this.text = text
            // An empty string hides the view with GONE, freeing its space.
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Same emptiness test as the count view, so both appear and disappear together.
        fragment.view?.findViewById<SVGAImageView>(R.id.copperTaskTipView)?.let {
            it.isVisible = text.isNotEmpty()
        }
    }
}
