/*
 * Shows the user's wallet: a button that opens the wallet page in a browser, a recharge button,
 * and income rows built from the wallet model's withdraw switches. Both view models are
 * activity-scoped and fetched in onAttach, so the observers set up in onViewCreated can use them.
 * The charge model decides when the recharge dialog is shown or dropped. A successful payment
 * shows a toast and forces a refresh of the switches. The switches are also refreshed on every
 * resume.
 */
package com.evneren.flash.ui.userspace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.live.guest.ChargeDialogFragment
import com.evneren.flash.ui.live.guest.LiveChargeViewModel
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.formatFloat
import com.evneren.lib.core.utils.ToastUtils

class WalletFragment : ViewModelSupportFragment() {
    private lateinit var viewModel: WalletViewModel
    lateinit var rechargeViewModel: LiveChargeViewModel

    /**
     * Inflater from the attached context, used by createIncomeItemView outside onCreateView.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * The recharge dialog currently shown, or null; it is replaced on each show and cleared when
     * the model hides it.
     */
    private var rechargeDialog: ChargeDialogFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(WalletViewModel::class.java)
        rechargeViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(LiveChargeViewModel::class.java)
        inflater = LayoutInflater.from(context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_userspace_wallet_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.btnWallet).setOnClickListener {
            BiUtil.trackClick("click_078", it)
            AppRouter.openUrlInBrowser(requireActivity(), viewModel.walletUrl)
        }

        requireView().findViewById<TextView>(R.id.btnRecharge).setOnClickListener {
            rechargeViewModel.startRecharge()
            BiUtil.trackClick("click_079", it)
        }

        // true shows a fresh dialog; false dismisses the current one, allowing state loss so the
        // dismiss still works after state is saved.
        rechargeViewModel.firstRechargeLive.observe(viewLifecycleOwner, Observer { display ->
            if (display) {
                showRechargeDialog()
            } else {
                rechargeDialog?.dismissAllowingStateLoss()
                rechargeDialog = null
            }
        })
        // A first value of 1 means success; otherwise a non-blank second value is shown as the
        // message. A null result is ignored.
        rechargeViewModel.payResultLive.observe(viewLifecycleOwner, Observer {
            if (it != null && it.first == 1) {
                ToastUtils.show(R.string.msg_recharge_success)
                viewModel.refreshSwitches(true)
            } else if (it != null && !it.second.isNullOrBlank()) {
                ToastUtils.show(it.second)
            }
        })

        // The layout is emptied on every emission so rows are never duplicated; an empty list
        // hides it.
        viewModel.withdrawSwitches.observe(viewLifecycleOwner, Observer { switches ->
            requireView().findViewById<LinearLayout>(R.id.incomeLayout).removeAllViews()
            if (switches.isNotEmpty()) {
                switches.forEach {
                    val desc = it.titleRes
                    val copper = it.copper
                    // A missing jump url becomes an empty string, stored as the row's tag.
                    val jumpUrl = it.jumpUrl ?: ""
                    val itemView = createIncomeItemView(desc, copper, jumpUrl)
                    requireView().findViewById<LinearLayout>(R.id.incomeLayout).addView(itemView)
                }
                requireView().findViewById<LinearLayout>(R.id.incomeLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.incomeLayout).visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshSwitchesNow()
    }

    /**
     * Nothing is shown when the fragment has no fragment manager.
     */
    private fun showRechargeDialog() {
        val manager = this.fragmentManager ?: return

        // Picks up a dialog left under the "recharge" tag, for example after recreation, so it is
        // dismissed before a new one takes the same tag.
        if (rechargeDialog == null) {
            rechargeDialog = manager.findFragmentByTag("recharge") as? ChargeDialogFragment
        }
        rechargeDialog?.dismissAllowingStateLoss()
        rechargeDialog = ChargeDialogFragment.create()
        rechargeDialog?.apply {
            showAllowingStateLoss(manager, "recharge")
            onChargeSelected = { view, showModel ->
                BiUtil.trackPopClick("popclick_017", view, "recharge", value = arrayOf(showModel.price.orEmpty()))
            }
            onChargeClick = { view, showModel ->
                BiUtil.trackPopClick("popclick_018", view, "recharge", value = arrayOf(showModel.price.orEmpty()))
            }
            onCloseClick = View.OnClickListener { Unit }
            onPayTypeClick = { _, payType ->
                when (payType) {
                    LiveChargeViewModel.WECHAT.id,
                    LiveChargeViewModel.ALIPAY.id -> {
                    }
                }
            }
        }
    }

    /**
     * Builds one income row: the title comes from a string resource, the amount is formatted by
     * formatFloat, and a click opens the url in a web view.
     */
    private fun createIncomeItemView(title: Int, copper: Float, jumpUrl: String): View {
        val itemView = inflater.inflate(R.layout.view_userspace_income_item, view?.findViewById<LinearLayout>(R.id.incomeLayout), false)
        itemView.findViewById<TextView>(R.id.incomeTitleView).setText(title)
        itemView.findViewById<TextView>(R.id.incomeValueView).text = copper.formatFloat()
        // The url is stored on the view and read back from the tag when the row is clicked.
        itemView.tag = jumpUrl
        itemView.setOnClickListener {
            AppRouter.openWebView(it.context, it.tag.toString())
            // Only creation and challenge income rows send a click event; any other row just opens
            // the page.
            if (title == R.string.text_creation_income) {
                BiUtil.trackClick("click_077", it)
            } else if (title == R.string.text_challenge_income) {
                BiUtil.trackClick("click_076", it)
            }
        }
        return itemView
    }
}
