/*
 * Caps the tag input at 10 characters and shows a toast whenever an edit is cut short or dropped.
 */
package com.evneren.flash.ui.profile.tag

import android.text.InputFilter
import android.text.Spanned
import com.evneren.lib.core.utils.ToastUtils

/**
 * 输入内容长度限制
 */
class MaxLengthFilter:InputFilter.LengthFilter(10){
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        // LengthFilter returns null when the edit fits unchanged. A non-null result means it was
        // truncated or rejected, for example "" when typing an eleventh character.
        if(result != null){
            ToastUtils.show("最多10个字符")
        }
        return result
    }
}
