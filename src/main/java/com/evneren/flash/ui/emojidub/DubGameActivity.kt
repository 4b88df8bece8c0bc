/*
 * Hosts the dub game screen for the room id passed in the intent's "roomId" extra, loading that
 * room into a view model before the layout is set.
 */
package com.evneren.flash.ui.emojidub

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil

@BiPage(
        displayEvent = "disp_027",
        quitEvent = "quit_027")
class DubGameActivity : BaseActivity() {

    lateinit var viewModel: DubGameViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(DubGameViewModel::class.java)
        val roomId = intent.getStringExtra("roomId")
        viewModel.loadRoom(roomId)

        // Page analytics values are refreshed on create, resume and pause from the view model's
        // room id and current turn, so the room must be loaded first.
        BiUtil.setPageValues(this,
                viewModel.roomId, viewModel.status.turn.toString())

        setContentView(R.layout.activity_emoji_dub_game)
    }

    override fun onResume() {
        BiUtil.setPageValues(this,
                viewModel.roomId, viewModel.status.turn.toString())
        super.onResume()
    }

    override fun onPause() {
        BiUtil.setPageValues(this,
                viewModel.roomId, viewModel.status.turn.toString())
        super.onPause()
    }

    override fun finish() {
        super.finish()
        // Replaces the closing animation with a fade-out once the activity finishes.
        overridePendingTransition(R.anim.no_anim, android.R.anim.fade_out)
    }

    override fun onBackPressed() {
        // The back button is ignored on this screen
    }
}
