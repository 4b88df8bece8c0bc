/*
 * Shows the user name after a fixed label; a null value is printed as the text null.
 */
package com.evneren.flash.ui.profile

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class UserNameObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val text = "触映号:$t"
        fragment.requireView().findViewById<TextView>(R.id.userNameView).text = text
    }
}
