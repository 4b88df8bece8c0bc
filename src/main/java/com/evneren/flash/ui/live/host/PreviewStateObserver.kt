/*
 * Forwards each non-null Boolean to the activity's showAudioGuide, and a null value is ignored and
 * changes nothing.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer

/**
 * 控制音频引导的显示
 */
internal class PreviewStateObserver(private val activity: LiveHostActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean?) {
        value?.let { activity.showAudioGuide(it) }
    }
}
