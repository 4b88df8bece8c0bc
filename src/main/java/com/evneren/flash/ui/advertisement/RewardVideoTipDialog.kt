/*
 * Shows a centred, non-cancelable dialog with two buttons: confirm runs onConfirm and then
 * dismisses, and decline calls cancel() so the owner's cancel listener runs.
 */
package com.evneren.flash.ui.advertisement

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.evneren.flash.R

class RewardVideoTipDialog(context: Context): Dialog(context,R.style.FlashDialog){

    /**
     * If this is unset, confirm only dismisses. dismiss does not fire the cancel listener, so
     * confirm and decline stay distinct.
     */
    var onConfirm: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_reward_video_tip)
        findViewById<TextView>(R.id.positiveButton).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.negativeButton).setOnClickListener {
            cancel()
        }
        setCancelable(false)
    }
}
