/*
 * A bottom-sheet dialog for writing a comment or reply, with an edit field, an emoji panel and a
 * horizontal list of recommended words. The owner feeds data in through setEmojiPackages and
 * setRecommendWords and gets results through the public callbacks; onSendComment receives text
 * typed in the field or a tapped recommended word. setSendEnabled(true) makes further sends from
 * the field do nothing until it is reset. onStart opens either the keyboard or the emoji panel
 * depending on mode, and registers a SoftKeyboardObserver that sizes the emoji panel to the
 * keyboard; dismiss releases that observer. setReplyHint switches reply mode, which hides emoji
 * packages whose isDynamic is nonzero.
 */
package com.evneren.flash.ui.read

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.model.CommentWord
import com.evneren.flash.model.EmojiPackage
import com.evneren.flash.utils.LoadMoreHelper
import com.evneren.flash.utils.SoftKeyboardObserver
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.emoji.EmojiItem
import com.evneren.flash.widget.emoji.EmojiSelectorView
import com.evneren.flash.widget.emoji.RefreshCallback
import com.evneren.flash.widget.emoji.SelectionPreservingRefresher
import com.evneren.lib.core.utils.ToastUtils
import cn.almenex.common.utils.Logger
import com.drakeet.multitype.MultiTypeAdapter

/**
 * 评论编辑框
 */
class CommentSendDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.DialogFullScreen
) : BottomSheetDialog(context, themeResId) {

    /**
     * Receives the measured height of commentEditLayout, or the keyboard height when that layout
     * is missing, on each keyboard change; it receives 0 on dismiss.
     */
    var onKeyboardHeightChanged: ((Int) -> Unit)? = null
    /**
     * recommendId is null for typed text and is the CommentWord id when a recommended word is
     * tapped.
     */
    var onSendComment: ((CharSequence, recommendId: String?) -> Unit)? = null
    var reloadClickListener: View.OnClickListener? = null
    /**
     * Called after the emoji panel is made visible; the view is null when onStart opens the panel.
     */
    var onEmojiButtonClick: ((View?) -> Unit)? = null
    var onEmojiSelected: ((EmojiItem) -> Unit)? = null
    var onRecommendWordSelected: ((CommentWord) -> Unit)? = null
    var onCommentEditClick: ((View) -> Unit)? = null
    private var replyHint: CharSequence? = null
    /**
     * While true, sendComment ignores sends from the edit field and the emoji send button; it is
     * changed only through setSendEnabled.
     */
    private var sending = false
    /**
     * A non-blank hint becomes the placeholder, shows replyPrefix and turns reply mode on; a null
     * or blank hint restores the default hint and turns reply mode off.
     */
    fun setReplyHint(hint: CharSequence?) {
        replyHint = hint
        if (hint.isNullOrBlank().not()) {
            findViewById<TextView>(R.id.commentEditPlaceholder)!!.text = hint
            findViewById<TextView>(R.id.replyPrefix)!!.visibility = View.VISIBLE
            setReplyMode(true)
        } else {
            findViewById<TextView>(R.id.commentEditPlaceholder)!!.text =
                context.getString(R.string.hint_send_danmu)
            findViewById<TextView>(R.id.replyPrefix)!!.visibility = View.GONE
            setReplyMode(false)
        }
    }

    /**
     * 是否在发送中
     */
    fun setSendEnabled(enabled: Boolean) {
        // Passing true both blocks sendComment and disables msgSendBtn; passing false undoes both.
        sending = enabled
        findViewById<TextView>(R.id.msgSendBtn)
            ?.let { it.isEnabled = !enabled }
    }

    private fun showEmojiPanel(v: View?) {
        // The keyboard is hidden first so the panel takes its place rather than showing under it.
        hideKeyboard()
        findViewById<FrameLayout>(R.id.emojiListLayout)!!.visibility = View.VISIBLE
        onEmojiButtonClick?.invoke(v)
    }

    /**
     * Read only in onStart, so it must be set before the dialog is shown. MODE_KEYBOARD focuses
     * the field and opens the keyboard; any other value opens the emoji panel.
     */
    var mode = 1
    private var keyboardListener: SoftKeyboardObserver? = null
    private var emojiPackages: List<EmojiPackage>? = null
    private var replyMode = false

    /**
     * Fed by the recommended-word list's scroll listener and by setRecommendWords.
     */
    val recommendScrollHelper = LoadMoreHelper(10)

    /**
     * Set as the refresh callback on every emoji span inserted into the edit field.
     */
    private val emojiEditHelper: RefreshCallback

    private val recommendWordAdapter: MultiTypeAdapter

    init {

        setContentView(R.layout.view_comment_send_edit)

        delegate.findViewById<View>(R.id.design_bottom_sheet)?.let {
            // With isHideable false, the sheet cannot be dragged into the hidden state.
            BottomSheetBehavior.from(it).isHideable = false
        }

        window?.findViewById<View?>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)

        findViewById<ImageView>(R.id.btnEmoji)!!.setOnClickListener {
            showEmojiPanel(it)
        }

        emojiEditHelper = SelectionPreservingRefresher(findViewById(R.id.commentEditText)!!)
        findViewById<EditText>(R.id.commentEditText)!!.setOnClickListener {
            onCommentEditClick?.invoke(it)
        }

        findViewById<EditText>(R.id.commentEditText)!!
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    v: TextView?, actionId: Int, event: KeyEvent?
                ): Boolean {
                    // Only ACTION_DOWN is handled, so one key press sends once. A null event is
                    // handled only with IME_ACTION_SEND.
                    if (event?.action == KeyEvent.ACTION_DOWN || (event == null && actionId == EditorInfo.IME_ACTION_SEND)) {
                        // Sends on the IME send action or on Enter. It returns true even for empty
                        // text, so the key is consumed and no newline is inserted.
                        if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                            val text = findViewById<EditText>(R.id.commentEditText)?.text?.toString()
                                ?: ""
                            if (text.isNotEmpty()) {
                                sendComment()
                            }
                            return true
                        }
                    }
                    return false
                }
            })
        // Assigning the array replaces any filters set on the field before, so CommentLengthFilter
        // is the only one left.
        findViewById<EditText>(R.id.commentEditText)!!
            .filters = arrayOf(CommentLengthFilter())

        findViewById<EditText>(R.id.commentEditText)!!.addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The placeholder shows only for truly empty text, while the send buttons need
            // non-blank text. With "  ", for example, the placeholder is hidden but send is
            // disabled and drawn at alpha 0.6.
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                findViewById<TextView>(R.id.commentEditPlaceholder)!!.visibility =
                    if (s.isEmpty()) View.VISIBLE else View.GONE
                val textNotEmpty = s.isNotBlank()
                findViewById<EmojiSelectorView>(R.id.emojiSelectorView)!!
                    .sendButtonEnabled = textNotEmpty
                findViewById<TextView>(R.id.msgSendBtn)!!.apply {
                    isEnabled = textNotEmpty
                    alpha = if (textNotEmpty) 1f else 0.6f
                }
            }
        })
        findViewById<EditText>(R.id.commentEditText)!!
            .setImeActionLabel(context.getString(R.string.send), EditorInfo.IME_ACTION_SEND)
        findViewById<TextView>(R.id.msgSendBtn)!!.setOnClickListener {
            sendComment()
        }

        findViewById<EmojiSelectorView>(R.id.emojiSelectorView)!!
            .listener = (object : EmojiSelectorView.EmojiSelectorListener {
                override fun onEmojiSelected(icon: EmojiItem) {
                    // Every selected emoji is forwarded to the callback, including kinds that are
                    // not inserted below.
                    this@CommentSendDialog.onEmojiSelected?.invoke(icon)

                    //Only normal emoji are inserted into the edit text
                    if (icon.kind != EmojiItem.EmojiIconKind.NORMAL) {
                        return
                    }

                    //Normal text-emoji
                    val el = findViewById<EditText>(R.id.commentEditText)!!
                    // Adds the raw char length of the emoji text to the counted length of the
                    // field. For example, a count of 28 plus an emoji text of length 4 gives 32,
                    // which is over 30, so the emoji is rejected.
                    if (EmojiHelper.countEmojis(el.text) + icon.emojiText.length > CommentLengthFilter.MAX_LENGTH) {
                        ToastUtils.show("最多30个字哦")
                        return
                    }
                    el.let {
                        val text: String = icon.emojiText
                        val callback = emojiEditHelper

                        // If no span can be created, nothing is inserted.
                        val imageSpan = EmojiHelper.createSpan(text) ?: return
                        imageSpan.setRefreshCallback(callback)
                        val start = it.selectionStart
                        when {
                            // The selected range is replaced by the emoji text, which then gets
                            // the image span.
                            it.hasSelection() -> {
                                it.text.replace(start, it.selectionEnd, text)
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
                                // the image span.
                                it.text.setSpan(
                                    imageSpan,
                                    start,
                                    it.selectionEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            // A cursor position of -1 (no selection position) or a cursor at the
                            // end both append, and the cursor is then moved past the new emoji.
                            start == -1 || start == it.length() -> {
                                val textLength = it.text.length
                                it.text.append(text)
                                it.text.setSpan(
                                    imageSpan,
                                    textLength,
                                    it.text.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                it.setSelection(it.length())
                            }
                            else -> {
                                // A cursor in the middle inserts the emoji at that position; the
                                // span covers exactly the inserted chars.
                                it.text.insert(start, text)
                                it.text.setSpan(
                                    imageSpan,
                                    start,
                                    start + text.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    }
                }

                override fun onDeleteClicked() {
                    // Deletes by sending a delete key to the field, so removal goes through the
                    // EditText's normal key handling.
                    ViewUtil.sendDeleteKey(findViewById(R.id.commentEditText)!!)
                }

                override fun onSendClicked() {
                    sendComment()
                }
            })

        recommendWordAdapter = MultiTypeAdapter()
        recommendWordAdapter.register(
            CommentWord::class.java,
            CommentWordAdapter(
                R.layout.view_comment_recommend_word,
                View.OnClickListener {
                    // Taps are ignored when the view's tag is not a CommentWord or when its title
                    // is blank.
                    val item = it.tag as? CommentWord ?: return@OnClickListener
                    val title = item.title
                    if (title.isNullOrBlank()) return@OnClickListener
                    onRecommendWordSelected?.invoke(item)
                    // The word is sent directly with its id; the sending flag is not checked and
                    // the edit field is left untouched.
                    invokeSendCallback(title, item.id)
                }
            )
        )
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recommendWordList)!!.adapter =
            recommendWordAdapter
        findViewById<RecyclerView>(R.id.recommendWordList)!!.layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.recommendWordList)!!.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Gives the helper the current item count and the last visible position on every
                // scroll.
                recommendScrollHelper.onScrolled(
                    recommendWordAdapter.itemCount,
                    layoutManager.findLastVisibleItemPosition()
                )
            }
        })

        // The emoji area shows loading until setEmojiPackages supplies data. Reload calls the
        // owner's listener and then shows loading again.
        findViewById<GlobalStateView>(R.id.emojiStateView)!!.showLoading()
        findViewById<GlobalStateView>(R.id.emojiStateView)!!.onReloadClickListener = (View.OnClickListener {
            reloadClickListener?.onClick(it)
            findViewById<GlobalStateView>(R.id.emojiStateView)!!.showLoading()
        })
        val emojiListFrameLayout =
            findViewById<FrameLayout>(R.id.emojiListLayout)!!
        // Sizes the emoji panel to the saved keyboard height, so opening it in place of the
        // keyboard keeps the sheet's height.
        emojiListFrameLayout.layoutParams.height = SoftKeyboardObserver.getSavedKeyboardHeight(
            context
        )
    }

    override fun onStart() {
        super.onStart()
        when (mode) {
            MODE_KEYBOARD -> {
                findViewById<EditText>(R.id.commentEditText)!!.requestFocus()
                // The keyboard is opened 100 ms after focus is requested, not right away.
                findViewById<EditText>(R.id.commentEditText)!!.postDelayed(
                    {
                        ViewUtil.showKeyboard(findViewById(R.id.commentEditText)!!)
                    },
                    100
                )
            }
            else -> {
                showEmojiPanel(null)
            }
        }
        // A new observer is created on each onStart and is released in dismiss.
        keyboardListener = SoftKeyboardObserver(window)
        keyboardListener?.addListener(object :
            SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
            override fun onSoftKeyBoardChange(softKeybardHeight: Int, visible: Boolean) {
                if (visible) {
                    //SelectEmoji View's height = Keyboard Height
                    findViewById<FrameLayout>(R.id.emojiListLayout)?.run {
                        // Once the keyboard appears, the panel is resized to the real keyboard
                        // height.
                        layoutParams?.height = softKeybardHeight
                        requestLayout()
                    }
                    Logger.debug(
                        "CommentSendDialog",
                        "keyboard show softKeybardHeight=$softKeybardHeight"
                    )

                    // Posted so that measuredHeight is read after the pending layout has run.
                    findViewById<LinearLayout>(R.id.commentEditLayout)?.post {
                        onKeyboardHeightChanged?.invoke(
                            findViewById<LinearLayout?>(R.id.commentEditLayout)?.measuredHeight
                                ?: softKeybardHeight
                        )
                    }
                } else {//keyboard close
                    onKeyboardHeightChanged?.invoke(
                        findViewById<LinearLayout?>(R.id.commentEditLayout)?.measuredHeight
                            ?: softKeybardHeight
                    )
                }
            }

        })
    }

    override fun dismiss() {
        // Resets the sending state so the next show of the dialog can send again.
        setSendEnabled(false)
        // The observer is released before hideKeyboard, so the keyboard closing below does not
        // report a height after the 0 sent here.
        keyboardListener?.release()
        keyboardListener = null
        onKeyboardHeightChanged?.invoke(0)
        findViewById<EditText>(R.id.commentEditText)!!.clearFocus()
        hideKeyboard()
        super.dismiss()
    }

    fun clearInput() {
        findViewById<EditText>(R.id.commentEditText)!!.setText("")
    }

    private fun hideKeyboard() {
        ViewUtil.hideKeyboard(context, findViewById<EditText>(R.id.commentEditText)!!.windowToken)
    }

    /**
     * A null list marks that there is no more data and leaves the current items and visibility
     * unchanged.
     */
    fun setRecommendWords(wordList: List<CommentWord>?) {
        if (wordList == null) {
            recommendScrollHelper.noMoreData = true
            return
        }
        // Compares the new list size with recommendWordAdapter.itemCount before items = wordList hands the
        // list to the adapter.
        recommendScrollHelper.finishLoad(wordList.size == recommendWordAdapter.itemCount)
        recommendWordAdapter.items = wordList
        recommendWordAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recommendWordList)?.let {
            // The list is hidden whenever the new list is empty.
            it.isVisible = wordList.isNotEmpty()
        }
    }

    private fun setReplyMode(reply: Boolean) {
        // Returns early when the mode does not change, so the emoji data is refreshed only on a
        // real toggle.
        if (reply == replyMode) return
        replyMode = reply
        refreshEmojiData()
    }

    fun setEmojiPackages(ems: List<EmojiPackage>?) {
        // Null or empty input keeps the packages set earlier. The error state is shown only when
        // the selector reports isLastPage; otherwise the current state stays.
        if (ems.isNullOrEmpty()) {
            if (findViewById<EmojiSelectorView>(R.id.emojiSelectorView)!!.isLastPage()) {
                findViewById<GlobalStateView>(R.id.emojiStateView)!!.showError()
            }
            return
        }
        emojiPackages = ems
        refreshEmojiData()
        findViewById<GlobalStateView>(R.id.emojiStateView)!!.setState(0)
    }

    /**
     * Does nothing until packages have arrived. In reply mode only packages with isDynamic == 0
     * are passed to the selector.
     */
    private fun refreshEmojiData() {
        val ems = emojiPackages ?: return
        if (replyMode) {
            findViewById<EmojiSelectorView>(R.id.emojiSelectorView)!!
                .setEmojiData(ems.filter { it.isDynamic == 0 })
        } else {
            findViewById<EmojiSelectorView>(R.id.emojiSelectorView)!!.setEmojiData(ems)
        }
    }

    private fun sendComment() {
        // The field is not cleared here; the owner calls clearInput when it chooses to.
        if (!sending && findViewById<EditText>(R.id.commentEditText)!!.text.isNullOrBlank().not()) {
            invokeSendCallback(findViewById<EditText>(R.id.commentEditText)!!.text.toString(), null)
        }
    }

    private fun invokeSendCallback(content: String, recommendId: String?) {
        onSendComment?.invoke(content, recommendId)
    }

    companion object {
        const val MODE_KEYBOARD = 1
    }
}
