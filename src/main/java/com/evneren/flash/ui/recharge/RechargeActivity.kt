/*
 * Runs a recharge flow whose only UI is a dialog. onCreate connects LiveChargeViewModel to the
 * activity, and firstRechargeLive then either shows a ChargeDialogFragment or finishes the
 * activity. Payment results from payResultLive become the activity result, with "code" and
 * "message" extras. The single tracked dialog is dismissed on every exit path.
 */
package com.evneren.flash.ui.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.live.guest.ChargeDialogFragment
import com.evneren.flash.ui.live.guest.LiveChargeViewModel

class RechargeActivity : BaseActivity() {
    private val cachedViews: HashMap<Int, View> = HashMap()
    /**
     * Views are cached by id; a lookup that finds nothing is not cached, so a missing id is
     * searched again on each call.
     */
    fun findCachedViewById(nId: Int): View? = cachedViews[nId]
        ?: findViewById<View>(nId)?.also { cachedViews[nId] = it }

    private var chargeDialog: ChargeDialogFragment? = null
    private lateinit var chargeViewModel: LiveChargeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chargeViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveChargeViewModel::class.java)
        setContentView(R.layout.activity_recharge)
        // After re-creation chargeDialog starts as null, so a dialog the fragment manager restored
        // under the "charge" tag is dismissed here instead of being left untracked.
        savedInstanceState?.also {
            (supportFragmentManager.findFragmentByTag("charge") as? ChargeDialogFragment)
                ?.dismissAllowingStateLoss()
        }
        chargeViewModel.firstRechargeLive.observe(this, Observer {
            if (it) showChargeDialog() else dismissAndFinish()
        })
        chargeViewModel.payResultLive.observe(this, Observer {
            it?.also {
                val intent = Intent()
                intent.putExtra("code", it.first)
                intent.putExtra("message", it.second)
                setResult(Activity.RESULT_OK, intent)
            }
        })
        chargeViewModel.startRecharge()
    }

    override fun onDestroy() {
        chargeDialog?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    private fun dismissAndFinish() {
        chargeDialog?.dismissAllowingStateLoss()
        chargeDialog = null
        finish()
        overridePendingTransition(R.anim.no_anim, android.R.anim.fade_out)
    }

    private fun showChargeDialog() {
        // The previous dialog is dismissed first, so at most one dialog is ever referenced by
        // chargeDialog.
        chargeDialog?.dismissAllowingStateLoss()
        chargeDialog = ChargeDialogFragment.create()
        chargeDialog?.showAllowingStateLoss(supportFragmentManager, "charge")
    }

    companion object
}
