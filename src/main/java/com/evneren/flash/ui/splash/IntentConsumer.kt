/*
 * Contract for anything that reacts to an Intent delivered to the launcher.
 */
package com.evneren.flash.ui.splash

import android.content.Intent

interface IntentConsumer {
    fun handleIntent(intent: Intent)
}
