/*
 * Writes the nickname into the edit field only when it differs from the current text, then moves
 * the cursor to the end. Skipping equal text leaves the cursor alone and gives the fragment's text
 * watcher nothing new to post.
 */
package com.evneren.flash.ui.profile

import android.widget.EditText
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class NicknameObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val text = t as String?
        if (fragment.requireView().findViewById<EditText>(R.id.nickEditText).text.toString() != text) {
            fragment.requireView().findViewById<EditText>(R.id.nickEditText).setText(text)
            fragment.requireView().findViewById<EditText>(R.id.nickEditText).setSelection(fragment.requireView().findViewById<EditText>(R.id.nickEditText).length())
        }
    }
}
