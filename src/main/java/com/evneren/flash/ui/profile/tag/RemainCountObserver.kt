/*
 * Reacts to the remaining-tag count from the view model by updating the remain text. At zero it
 * fades the input out, hides the keyboard and later removes the input from layout; at any other
 * value it restores the input and reopens the keyboard.
 */
package com.evneren.flash.ui.profile.tag

import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.utils.ViewUtil

/**
 * 输入字数限制更新监听
 */
internal class RemainCountObserver(internal val activity: TagSettingActivity):Observer<Int?>{
    override fun onChanged(count: Int?) {
        // The string resource is parsed as HTML so that any markup around the count renders.
        activity.findViewById<TextView>(R.id.remainCountView).setText(Html.fromHtml(activity.getString(R.string.tag_input_remain, count)))
        // A null count falls into the else branch, so the input is shown.
        if(count == 0){
            activity.findViewById<EditText>(R.id.tagInputView).clearFocus()
            ViewUtil.hideKeyboard(activity,activity.findViewById<EditText>(R.id.tagInputView).windowToken)
            activity.findViewById<EditText>(R.id.tagInputView).apply {
                alpha = 0f
            }
            // Alpha 0 hides the input at once, and ClearInputRunnable sets GONE 500 ms later.
            activity.findViewById<EditText>(R.id.tagInputView).postDelayed(
                ClearInputRunnable(this@RemainCountObserver),500)
        }else{
            activity.findViewById<EditText>(R.id.tagInputView).apply {
                alpha = 1f
                visibility = View.VISIBLE
                ViewUtil.showKeyboard(this)
            }
        }
    }
}
