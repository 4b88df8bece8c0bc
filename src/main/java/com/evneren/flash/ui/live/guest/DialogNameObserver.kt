/*
 * Copies each new observed name into the exit dialog's user name text view, replacing its previous
 * text.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class DialogNameObserver(
    private val dialog: ExitDialog
) : Observer<String> {

    override fun onChanged(name: String) {
        dialog.findViewById<TextView>(R.id.userNameView).text = name
    }
}
