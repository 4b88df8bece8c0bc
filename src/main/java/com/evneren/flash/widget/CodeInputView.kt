/*
 * Collects a four-character code. Each character typed into editText is moved into the codes
 * buffer and the field is cleared again, while the delete key removes the last character.
 * updateDisplay draws the buffer into four cells of numberLayout, each holding a digit TextView at
 * child 0 and an indicator view at child 1, and reports the whole string to onCodeChangeListener.
 */
package com.evneren.flash.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.evneren.flash.R
import kotlinx.android.synthetic.main.view_code_input.view.*

class CodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val digitViews : Array<TextView>
    private val indicatorViews :Array<View>
    internal val codes= StringBuilder()

    init {
        inflate(context, R.layout.view_code_input,this)
        // Every child of numberLayout must be a ViewGroup, and at least four are needed because
        // updateDisplay reads indices 0 to 3.
        digitViews = Array(numberLayout.childCount){
            numberLayout.getChildAt(it) as ViewGroup
        }.run { Array(size) { this[it].getChildAt(0) as TextView} }
        indicatorViews = Array(numberLayout.childCount){
            numberLayout.getChildAt(it) as ViewGroup
        }.run { Array(size) { this[it].getChildAt(1) } }
        // Limits a single insertion, such as a paste, to four characters.
        editText.filters = arrayOf(InputFilter.LengthFilter(4))
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field below re-enters this watcher with empty text, which returns
                // here.
                if(s.isNullOrEmpty()) {
                    return
                }
                editText.setText("")
                // Input is dropped once four characters are held, e.g. codes "1234" ignores a
                // fifth key.
                if(codes.length < 4) {
                    codes.append(s.toString())
                }
                updateDisplay()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        editText.setOnKeyListener(object : OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                return if(keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only the key press is consumed, and only while something is buffered, e.g.
                    // "123" becomes "12"; otherwise the edit text handles the key.
                    if(event.action == KeyEvent.ACTION_DOWN && codes.isNotEmpty()) {
                        codes.deleteCharAt(codes.length - 1)
                        updateDisplay()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    internal fun updateDisplay() {
        codes.run {
            // Example: codes "12" fills and selects cells 0 and 1 and blanks cells 2 and 3.
            for (i in 0 until 4) {
                if (i < length) {
                    digitViews[i].text = get(i).toString()
                    indicatorViews[i].isSelected = true
                } else {
                    digitViews[i].text = ""
                    indicatorViews[i].isSelected = false
                }
            }
        }

        // Called on every change, including with an empty string after a clear.
        onCodeChangeListener?.onCodeChanged( codes.toString() )
    }


    var onCodeChangeListener : OnCodeChangeListener? = null

    interface OnCodeChangeListener {

        fun onCodeChanged(input:String)
    }

    companion object {

        @JvmStatic
        fun postClearDelayed(view: CodeInputView) {

            // After 500 ms the view's handler runs ClearRunnable, which empties the code and
            // refreshes the cells, so the listener then receives an empty string.
            view.postDelayed(ClearRunnable(view), 500L)
        }
    }
}
