/*
 * A screen-less activity that handles the intents Push builds for notifications and direct starts.
 * It reports the click and records an analytics event. Then it either relaunches the app through
 * LauncherActivity or hands the intent to UriDispatcher, and it finishes in every case.
 */
package com.evneren.flash.push

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.almenex.common.utils.Logger
import com.evneren.flash.ui.splash.LauncherActivity
import com.evneren.flash.utils.UriDispatcher
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil

@BiPage(enabled = false)
class PushDispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        // Finishes immediately, since the activity only forwards the intent.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is skipped, but the activity still finishes.
        if (intent != null) handleIntent(intent)
        finish()
    }

    private fun handleIntent(intent: Intent) {
        // Missing extras become empty strings, which makes postNotifyClick log a warning instead
        // of sending feedback.
        val msgId = intent.getStringExtra(Push.KEY_MSG_ID) ?: ""
        val taskId = intent.getStringExtra(Push.KEY_TASK_ID) ?: ""
        Push.postNotifyClick(taskId, msgId)

        BiUtil.trackClick("click_073", null, null, null, null, null,
                taskId, null, null, arrayOf(msgId))

        // When no home screen holds dispatch, the app relaunches through LauncherActivity with the original
        // extras so the push data is kept.
        if (!UriDispatcher.isDispatchSuspended()) {
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                putExtras(intent)
            })
            return
        }

        // The intent is queued in UriDispatcher before dispatch is requested; a failure while
        // dispatching is logged, and the activity still finishes.
        UriDispatcher.handleIntent(intent)
        try {
            UriDispatcher.dispatchPending(this)
        } catch (e: Throwable) {
            Logger.warnWithThrowable("PushDispatchActivity", "handleIntent", e)
        }
    }
}
