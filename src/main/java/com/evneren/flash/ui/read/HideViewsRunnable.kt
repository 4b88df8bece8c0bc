/*
 * Hides the reader's content scroll view and title when run. Each step is skipped if the fragment
 * has no view or that id is not found, so a late run does nothing.
 */
package com.evneren.flash.ui.read

import android.widget.TextView
import androidx.core.view.isVisible
import com.evneren.flash.R
import com.evneren.flash.widget.FlashScrollView

internal class HideViewsRunnable(private val fragment: ReadFragment) : Runnable {

    override fun run() {
        fragment.view?.findViewById<FlashScrollView>(R.id.contentScrollView)?.let { scrollView ->
            scrollView.isVisible = false
        }
        fragment.view?.findViewById<TextView>(R.id.titleView)?.let { titleView ->
            titleView.isVisible = false
        }
    }
}
