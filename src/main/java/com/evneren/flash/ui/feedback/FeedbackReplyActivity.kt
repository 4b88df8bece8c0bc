/*
 * Shows the feedback reply screen by inflating activity_feedback_reply, tagged through BiPage with
 * the disp_038 and quit_038 event names.
 */
package com.evneren.flash.ui.feedback

import android.os.Bundle
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage

@BiPage(displayEvent = "disp_038", quitEvent = "quit_038")
class FeedbackReplyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_reply)
    }

}
