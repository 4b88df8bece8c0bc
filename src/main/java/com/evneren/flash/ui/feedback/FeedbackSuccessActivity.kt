/*
 * Shows a confirmation screen that closes itself after about three seconds, updating a countdown
 * label each second. Either of its two buttons closes it at once.
 */
package com.evneren.flash.ui.feedback

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.R
import com.cyvario.app.base.BaseActivity

class FeedbackSuccessActivity : BaseActivity() {

    /**
     * Ticks every second over 3 seconds; the label shows the whole seconds left, rounded down from
     * the remaining milliseconds, and onFinish closes the screen.
     */
    private val countDownTimer = object : CountDownTimer(3_000L, 1_000L) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.backTickCount).text = (millisUntilFinished / 1000L).toString()
        }

        override fun onFinish() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_feedback_success)
        findViewById<TextView>(R.id.btnBackNow).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        countDownTimer.start()
    }

    override fun onDestroy() {
        // Cancelling stops callbacks reaching a finished activity when the user leaves early.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
