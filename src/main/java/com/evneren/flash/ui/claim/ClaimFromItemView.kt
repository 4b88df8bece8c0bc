/*
 * A single labelled form row that inflates its own layout, with a label, a text field, a required
 * marker and an optional question icon. Styled XML attributes set its initial state during
 * construction, and its properties write straight through to the child views. A focus listener
 * calls onFocus when the field gains focus and records the text at that moment. On losing focus,
 * it calls onBlur only if the text has changed since then.
 */
package com.evneren.flash.ui.claim

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.evneren.flash.R
import kotlinx.android.synthetic.main.view_claim_form_item.view.*

class ClaimFromItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // The setter also shows or hides the question icon, so this must not run before the layout is
    // inflated.
    var hasQuestion: Boolean = false
        set(value) {
            field = value
            questionIcon.visibility = if(value) VISIBLE else GONE
        }
    private var required = false
    var onQuestionClickListener: (() -> Unit)? = null
    var onBlur: (() -> Unit)? = null
    var onFocus: (() -> Unit)? = null

    var label: CharSequence
        get() { return labelView.text }
        set(value) { labelView.text = value }

    // Text captured when focus is gained; it is null until the field has been focused once.
    private var lastText: CharSequence? = null
    // Returns "" instead of null when the field has no text.
    var text: CharSequence?
        get() { return textEdit.text ?: "" }
        set(value) { textEdit.setText(value) }

    var placeholder: CharSequence?
        get() { return textEdit.hint }
        set(value) { textEdit.hint = value }


    init {
        // This must come first, because the attribute setters below touch the inflated child
        // views.
        inflate(context, R.layout.view_claim_form_item, this)

        context.obtainStyledAttributes(
            attrs, R.styleable.ClaimFromItemView
        ).apply {
            // The styleable is read by index: 0 disabled, 1 question icon, 2 label, 3 placeholder,
            // 4 required.
            hasQuestion = getBoolean(1, false)
            setRequired(getBoolean(4, false))
            setRequired(getBoolean(4, false))
            label = getString(2) ?: ""
            isDisabled = getBoolean(0, false)
            placeholder = getString(3)
        }.recycle()

        questionIcon.setOnClickListener {
            onQuestionClickListener?.invoke()
        }
        textEdit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onFocus?.invoke()
                lastText = textEdit.text?.toString() ?: ""
            } else {
                // Focusing with "abc" and leaving with "abc" fires nothing, while leaving with
                // "abcd" fires onBlur.
                if(lastText?.toString() != textEdit.text?.toString()) onBlur?.invoke()
            }
        }
        //禁止恢复状态
        textEdit.run { isSaveEnabled = false }
    }

    fun setRequired(v: Boolean) {
        required = v
        requiredFlag.visibility = if(required) VISIBLE else GONE
    }

    var isDisabled: Boolean
        get() = !textEdit.isEnabled
        set(value) {
            // Disabling turns off the text field only; the question icon stays clickable.
            textEdit.isEnabled = !value
        }

    // Each call adds another watcher, so listeners accumulate. They fire after every change,
    // including setText, and a null Editable is passed on as "".
    fun addTextListener(doAfter: (str: String)->Unit) {
        textEdit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                doAfter(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }
}
