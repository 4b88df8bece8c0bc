/*
 * Shows the nickname error text and hides the label when the text is empty; a null value fails the
 * String cast and throws.
 */
package com.evneren.flash.ui.profile

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class NicknameErrorObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val err = t as String
        fragment.requireView().findViewById<TextView>(R.id.nicknameErrMsg).visibility = if (err.isEmpty()) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.nicknameErrMsg).text = err
    }
}
