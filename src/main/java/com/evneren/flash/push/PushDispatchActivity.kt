package com.evneren.flash.push

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.almenex.common.b.e_2
import com.evneren.flash.ui.splash.LauncherActivity
import com.evneren.flash.utils.a.g_2
import com.evneren.flash.utils.a.l
import com.evneren.flash.utils.y

/**
 * Handles the push intent and finishes at once, from both onCreate and onNewIntent.
 */
@g_2(a = false)
class PushDispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) handleIntent(intent)
        finish()
    }

    /**
     * Click feedback and click_073 are sent before routing, so they are recorded even when the app
     * must start through the launcher.
     */
    private fun handleIntent(intent: Intent) {
        val msgId = intent.getStringExtra(Push.KEY_MSG_ID) ?: ""
        val taskId = intent.getStringExtra(Push.KEY_TASK_ID) ?: ""
        Push.postNotifyClick(taskId, msgId)

        l.a("click_073", null, null, null, null, null,
                taskId, null, null, msgId)

        // When y.a() is false, the app relaunches through LauncherActivity with the original
        // extras so the push data is kept.
        if (!y.a()) {
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                putExtras(intent)
            })
            return
        }

        y.a(intent)
        // Routing errors are logged, and the activity still finishes.
        try {
            y.a(this)
        } catch (e: Throwable) {
            e_2.c("PushDispatchActivity", "handleIntent", e)
        }
    }
}
