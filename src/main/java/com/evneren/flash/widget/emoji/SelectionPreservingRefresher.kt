/*
 * Redraws an EditText after an emoji loads by setting its own text again. It then restores the
 * caret, clamped into 0 to length, and holds the EditText weakly.
 */
package com.evneren.flash.widget.emoji

import android.widget.EditText
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * 用于在加载完后手动刷新ui
 */
class SelectionPreservingRefresher(editText: EditText) : RefreshCallback {
    private val editTextRef = WeakReference(editText)

    override fun refresh(tag: Any?) {
        val editText = editTextRef.get() ?: return
        val current = editText.selectionStart
        editText.setText(editText.text)
        editText.setSelection(max(0, min(current, editText.length())))
    }

}
