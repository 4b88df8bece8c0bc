/*
 * Shows the claim state screen with the notch area enabled and dark status bar text, and closes it
 * when the close button is tapped.
 */
package com.evneren.flash.ui.claim

import android.os.Bundle

import cn.almenex.common.utils.f.NotchHelper
import com.cyvario.app.base.BaseActivity
import com.evneren.flash.R
import com.evneren.lib.ui.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_claim_state.*

class ClaimStateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.enableNotch(window)
        ActivityUtils.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_claim_state)
        closeButton.setOnClickListener {
            finish()
        }
    }

    companion object {
    }
}
