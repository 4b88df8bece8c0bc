/*
 * Activity with no UI. Each launch or new intent reports the notification click to PushLib, calls
 * the optional onOnlinePushClick callback, then finishes.
 */
package com.evneren.lib.push

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PushDispatchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is skipped, but the activity still finishes.
        intent?.let { handleIntent(it) }
        finish()
    }

    private fun handleIntent(intent: Intent) {
        PushLib.postNotifyClick(intent)
        // ?.invoke skips the callback when it is null.
        PushLib.onOnlinePushClick?.invoke(this, intent)
    }
}
