/*
 * Shows the exit dialog's follow button only while the observed follow state is false, and hides
 * it with GONE once it is true, so it also gives up its layout space.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class DialogFollowVisibilityObserver(
    private val dialog: ExitDialog
) : Observer<Boolean> {

    override fun onChanged(haveFollow: Boolean) {
        if (haveFollow) {
            dialog.findViewById<TextView>(R.id.btnFollow).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.btnFollow).visibility = View.VISIBLE
        }
    }
}
