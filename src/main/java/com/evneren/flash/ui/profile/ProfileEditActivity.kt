/*
 * Shows the profile edit layout, with BiPage naming its display and quit events. A back press logs
 * a click on the back button.
 */
package com.evneren.flash.ui.profile

import android.os.Bundle
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil

@BiPage(
    displayEvent = "disp_008",
    quitEvent = "quit_008"
)
class ProfileEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
    }

    override fun onBackPressed() {
        // Logged before super, which may finish the activity.
        BiUtil.trackClick("click_091", elementId = R.id.btnBack)
        super.onBackPressed()
    }
}
