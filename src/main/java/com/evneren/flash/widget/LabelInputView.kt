/*
 * Provides a wrapping tag editor: label chips sit in a FlexboxLayout ahead of a single EditText
 * that stays the last child, so a chip's index among the children equals its index in the label
 * list. Typed text is committed by the IME action or Enter, may be vetoed by the listener, and
 * then passes through insertLabel, which refuses repeats and anything past maxLabelSize. Reaching
 * the limit fades out and hides the input, and removing a chip brings it back. Every insert,
 * removal and limit change reports the remaining count to the listener.
 */
package com.evneren.flash.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.view.isVisible
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.text.MaxLengthFilter

/**
 * Holds the labels in insertion order in the labels list, which mirrors the first labelSize
 * children; the inflated input view follows them.
 */
@Suppress("MemberVisibilityCanBePrivate")
class LabelInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * A label's identity is its text alone; id is carried along but never compared.
     */
    data class Label(val text: String, val id: Int) : Parcelable {
        /**
         * Compares text only, so Label("a", 1) equals Label("a", 2), and contains/indexOf in this
         * view treat them as the same label.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Label

            if (text != other.text) return false

            return true
        }

        /**
         * Hashes text only, to stay consistent with equals.
         */
        override fun hashCode(): Int {
            return text.hashCode()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes text and then id; createFromParcel must read them back in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeInt(id)
        }

        companion object CREATOR : Parcelable.Creator<Label> {
            override fun createFromParcel(parcel: Parcel): Label {
                return Label(parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Label?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Assigning a listener immediately reports the current remaining count, e.g. max 5 with 2
     * labels reports 3.
     */
    var onLabelChangeListener: OnLabelChangeListener? = null
        set(value) {
            field = value
            notifyLabelCountChanged(maxLabelSize - labelSize)
        }

    var remainCountFormatter: ((Int) -> CharSequence)? = null

    /**
     * Changing the limit reports value - labelSize right away; labels already present are kept.
     */
    var maxLabelSize = 5
        set(value) {
            field = value
            notifyLabelCountChanged(value - labelSize)
        }
    /**
     * Replaces the input filters with a single length cap of this many characters.
     */
    var maxInputEms = 5
        set(value) {
            field = value
            inputView?.filters = arrayOf(MaxLengthFilter(value, "最多输入${value}个字符"))
        }
    /**
     * With 0, createLabelView falls back to a plain TextView that has no remove control.
     */
    var labelItemLayoutRes = R.layout.view_user_tag_edit
    var labelItemTextId: Int = R.id.tagTextView
    var labelItemRemoveId: Int = R.id.btnRemoveTag
    var inputBackgroundResource: Int = 0

    private val labels = mutableListOf<Label>()
    private val flexboxLayout = this

    init {
        // The merged layout must supply a view with id inputView, which every later step
        // dereferences.
        inflate(context, R.layout.view_label_input_merge, this)
        isClickable = true
        flexWrap = FlexWrap.WRAP

        inputView!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field drops its background and padding so it takes up little space;
                // once text exists it gets inputBackgroundResource.
                if (s == null || s.isEmpty()) {
                    inputView!!.setBackgroundResource(0)
                    inputView!!.setPadding(0, 0, 0, 0)
                } else {
                    inputView!!.setBackgroundResource(inputBackgroundResource)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        inputView!!.filters =
            arrayOf(MaxLengthFilter(maxInputEms, "最多输入${maxInputEms}个字符"))
        inputView!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Reacts to key-down events or to IME actions that carry no event; key-up events
                // fall through and return false.
                if ((event != null && event.action == KeyEvent.ACTION_DOWN) || event == null) {
                    // Submits when the action id equals the field's own imeOptions value or when
                    // the key is Enter; submitInput returns true, so the event is consumed.
                    if (actionId == inputView!!.imeOptions ||
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                    ) {
                        return submitInput()
                    }
                }
                return false
            }
        })

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelInputView)
        labelItemLayoutRes = typedArray.getResourceId(
            R.styleable.LabelInputView_labelItemLayout,
            labelItemLayoutRes
        )
        labelItemTextId = typedArray.getResourceId(
            R.styleable.LabelInputView_labelItemTextViewId,
            labelItemTextId
        )
        labelItemRemoveId = typedArray.getResourceId(
            R.styleable.LabelInputView_labelItemRemoveId,
            labelItemRemoveId
        )

        typedArray.getString(R.styleable.LabelInputView_inputHint)?.let {
            inputHint = it
        }
        typedArray.getColorStateList(R.styleable.LabelInputView_inputTextColor)?.let {
            inputView!!.setTextColor(it)
        }
        typedArray.getColorStateList(R.styleable.LabelInputView_inputHintTextColor)?.let {
            inputView!!.setHintTextColor(it)
        }
        typedArray.getDimension(R.styleable.LabelInputView_inputTextSize, 0F)
            .takeIf { it > 0 }
            ?.let {
                inputView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            }

        // Reading these through the setters re-applies the length filter; no listener exists yet,
        // so the count notification does nothing here.
        maxInputEms = typedArray.getInteger(R.styleable.LabelInputView_maxInputEms, maxInputEms)
        maxLabelSize = typedArray.getInteger(R.styleable.LabelInputView_maxLabelSize, maxLabelSize)
        typedArray.recycle()

        inputView!!.isFocusable = true
        inputView!!.isFocusableInTouchMode = true
    }


    val labelSize: Int
        get() {
            return labels.size
        }

    fun getLabels():Array<Label>{
        return labels.toTypedArray()
    }

    /**
     * Removes every child except the last, which is the input, then re-inserts the given labels;
     * repeats and labels past maxLabelSize are dropped, and onLabelAdd is never called.
     */
    fun setLabels(vararg labels: Label) {
        while (flexboxLayout.childCount > 1) {
            flexboxLayout.removeViewAt(0)
        }
        this.labels.clear()
        labels.forEach { insertLabel(it) }
        // Restores the input in case an earlier fill to the limit hid it.
        if (labelSize < maxLabelSize) {
            inputView!!.visibility = View.VISIBLE
            inputView!!.isFocusable = true
            inputView!!.isFocusableInTouchMode = true
        }

    }

    override fun performClick(): Boolean {
        // Only opens the keyboard when there is room for another label; otherwise the click is not
        // handled.
        if (inputView!!.visibility == View.VISIBLE && labelSize < maxLabelSize) {
            ViewUtil.showKeyboard(inputView!!)
            return true
        }
        return false
    }

    fun getFlexboxLayout(): LabelInputView {
        return flexboxLayout
    }

    var inputHint: CharSequence?
        set(value) {
            inputView?.hint = value
        }
        get() {
            return inputView?.hint
        }

    /**
     * Always returns true, so the editor action is consumed even when nothing is added.
     */
    fun submitInput(): Boolean {
        val text = inputView!!.text.toString().trim()
        if (text.isBlank()) return true
        // A listener can veto the text by returning false from onLabelInput; without a listener
        // the text is accepted.
        if (onLabelChangeListener == null
            || (onLabelChangeListener != null && onLabelChangeListener!!.onLabelInput(this, text))
        ) {
            val sizeBefore = labelSize
            // New labels typed by the user get id 0.
            addLabel(Label(text, 0))
            // Clears the field only if the label was actually added; a repeat or a full list
            // leaves the typed text in place.
            if (labelSize > sizeBefore) inputView!!.setText("")
        }
        return true
    }

    fun addLabel(label: Label) {
        // onLabelAdd fires only for labels that were really inserted.
        if (!insertLabel(label)) {
            return
        }
        onLabelChangeListener?.onLabelAdd(this, label)
        inputView!!.text.clear()
    }

    private fun insertLabel(label: Label): Boolean {
        // Rejects labels whose text is already present, and rejects any label once the count
        // reaches maxLabelSize.
        if (labels.contains(label)) return false
        if (labelSize >= maxLabelSize) return false

        val tagView = createLabelView(label)
        // Inserting at labels.size places the chip just before the input, keeping the child order
        // equal to the list order.
        flexboxLayout.addView(tagView, labels.size)
        labels.add(label)

        // When this insert fills the list, e.g. the 5th label with max 5, focus and keyboard are
        // dropped, width becomes 0, and a 300 ms fade ends by hiding the input and restoring its
        // alpha and wrap-content width.
        if (labelSize >= maxLabelSize) {
            inputView!!.clearFocus()
            ViewUtil.hideKeyboard(context, inputView!!.windowToken)
            inputView!!.isFocusable = false
            inputView!!.layoutParams.width = 0
            inputView!!.animate().alpha(0F).setDuration(300)
                .withEndAction(Runnable {
                    inputView?.let { it.isVisible = false }
                    inputView?.alpha = 1F
                    inputView?.layoutParams?.width = LayoutParams.WRAP_CONTENT
                })
                .start()
        } else {
            inputView!!.isFocusable = true
        }

        notifyLabelCountChanged(maxLabelSize - labelSize)
        return true
    }

    private fun notifyLabelCountChanged(remain: Int) {
        onLabelChangeListener?.onLabelCountChange(this, remain)
    }

    /**
     * Shared by every chip's remove control; the clicked view's tag identifies the label.
     */
    private val removeClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            onRemoveClicked(v)
        }
    }

    private fun createLabelView(label: Label): View {
        if (labelItemLayoutRes == 0) {
            return TextView(context).apply {
                text = label.text
            }
        }
        val view =
            LayoutInflater.from(context).inflate(labelItemLayoutRes, flexboxLayout, false)
        // The label is stored as a tag on both the item and its remove view; onRemoveClicked reads
        // it back from the clicked view.
        view.tag = label
        val textView: TextView? = view.findViewById(labelItemTextId)
        val removeView = view.findViewById<View?>(labelItemRemoveId)
        textView?.text = label.text
        removeView?.tag = label
        removeView?.setOnClickListener(removeClickListener)
        return view
    }

    private fun onRemoveClicked(v: View) {
        val o = v.tag as? Label ?: return
        // Because chips are kept in list order, this list index is also the child index to remove.
        val index = labels.indexOf(o)
        if (index >= 0) {
            labels.remove(o)
            flexboxLayout.removeViewAt(index)
            // Makes the input visible and focusable again once there is room.
            if (labelSize < maxLabelSize) {
                inputView!!.visibility = View.VISIBLE
                inputView!!.isFocusable = true
                inputView!!.isFocusableInTouchMode = true
            }
            notifyLabelCountChanged(maxLabelSize - labelSize)
            onLabelChangeListener?.onLabelRemove(this, o)
        }
    }

    // The text field that follows the labels
    private val inputView: EditText?
        get() = findCachedView(R.id.inputView) as EditText?

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Lazily creates the cache and memoises lookups by id; a null result is stored but still
     * triggers a fresh lookup on the next call, because the elvis operator treats it as a miss.
     */
    fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        return viewCache!!.get(id) ?: findViewById<View>(id).apply {
            viewCache!![id] = this
        }
    }



    interface OnLabelChangeListener {
        fun onLabelCountChange(view: LabelInputView, remain: Int)
        /**
         * Returning false rejects the typed text before it becomes a label.
         */
        fun onLabelInput(view: LabelInputView, text: String): Boolean
        fun onLabelAdd(view: LabelInputView, label: Label)
        fun onLabelRemove(view: LabelInputView, label: Label)
    }
}
