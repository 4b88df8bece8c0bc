/*
 * Limits input length as InputFilter.LengthFilter does, and shows a toast, either the given
 * message or a default, when an edit is rejected entirely.
 */
package com.evneren.flash.utils.text

import android.text.InputFilter
import android.text.Spanned
import com.evneren.lib.core.utils.ToastUtils

class MaxLengthFilter @JvmOverloads constructor(
    private val maxLength: Int,
    private val message: String? = null
) : InputFilter.LengthFilter(maxLength) {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        // LengthFilter returns an empty string only when no characters fit. A partial cut returns
        // the kept part and shows no toast.
        if (result == "") {
            ToastUtils.show(message ?: "最多${maxLength}个字符")
        }
        return result
    }
}
