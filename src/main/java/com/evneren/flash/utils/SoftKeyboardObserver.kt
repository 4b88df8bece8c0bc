package com.evneren.flash.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

/**
 * Watches a window's visible area and tells its listeners when the soft keyboard opens (with its
 * height) or closes. The last height seen is saved, so a panel can take the keyboard's size
 * before the keyboard is shown.
 */
class SoftKeyboardObserver(window: Window?) {

    constructor(activity: Activity) : this(activity.window)

    interface OnSoftKeyBoardChangeListener {
        fun onSoftKeyBoardChange(softKeyboardHeight: Int, visible: Boolean)
    }

    private val rootView: View? = window?.decorView
    private val listeners = ArrayList<OnSoftKeyBoardChangeListener>()
    private var visible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = rootView ?: return@OnGlobalLayoutListener
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)
        val keyboardHeight = root.height - rect.bottom
        // Less than a fifth of the window is taken for bars, not a keyboard.
        val nowVisible = keyboardHeight > root.height / 5
        if (nowVisible != visible) {
            visible = nowVisible
            if (nowVisible) saveKeyboardHeight(root.context, keyboardHeight)
            for (listener in ArrayList(listeners)) {
                listener.onSoftKeyBoardChange(if (nowVisible) keyboardHeight else 0, nowVisible)
            }
        }
    }

    init {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    fun addListener(listener: OnSoftKeyBoardChangeListener) {
        listeners.add(listener)
    }

    /** Stops watching and drops the listeners. */
    fun release() {
        listeners.clear()
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    companion object {
        private const val PREFS = "soft_keyboard"
        private const val KEY_HEIGHT = "keyboard_height"

        @JvmStatic
        fun getInstance(activity: Activity): SoftKeyboardObserver = SoftKeyboardObserver(activity)

        /** The last keyboard height seen, or a third of the screen before any was seen. */
        @JvmStatic
        fun getSavedKeyboardHeight(context: Context?): Int {
            val fallback = (context?.resources?.displayMetrics?.heightPixels ?: 0) / 3
            return context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getInt(KEY_HEIGHT, fallback) ?: fallback
        }

        private fun saveKeyboardHeight(context: Context, height: Int) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply()
        }
    }
}
