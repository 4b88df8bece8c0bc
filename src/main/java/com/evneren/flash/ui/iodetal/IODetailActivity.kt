/*
 * Shows a scrollable list of UserIORecord entries that pulls to refresh and loads more pages
 * through IODetailViewModel. onCreate gets the view model, inflates the layout and subscribes
 * observers for balance, withdraw results and errors. Inflating the layout triggers
 * onContentChanged, which connects the adapter and the refresh and click callbacks to the view
 * model. Two buttons open dialogs: one with the coin rule text and one with a fixed message.
 */
package com.evneren.flash.ui.iodetal

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.flash.core.dialog.DialogHelper
import app.flash.core.stats.track.Tracker
import app.flash.core.ui.base.BaseActivity
import app.flash.core.ui.iodetail.BalanceObserver
import app.flash.core.ui.iodetail.ErrorObserver
import app.flash.core.ui.iodetail.IODetailViewModel
import app.flash.core.ui.iodetail.IORecordBinder
import app.flash.core.ui.iodetail.WithdrawResultObserver
import app.flash.core.widget.SpacingItemDecoration
import com.evneren.flash.R
import com.evneren.flash.model.user.UserIORecord
import com.evneren.flash.widget.GlobalStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drakeet.multitype.MultiTypeAdapter

class IODetailActivity : BaseActivity() {

    val adapter = MultiTypeAdapter()
    lateinit var viewModel: IODetailViewModel
    /**
     * Holds the last coin-rule sheet so that a repeat tap dismisses it before a new one is shown.
     */
    private var dialog: Dialog? = null

    private fun showCoinRuleDialog() {
        dialog?.dismiss()
        // This local name shadows the field, which is updated only after show().
        val dialog = BottomSheetDialog(this, 0)
        dialog.setContentView(R.layout.dialog_lemon_coin_rule)
        dialog.findViewById<TextView>(R.id.content)?.text = viewModel.getCoinRule()
        dialog.findViewById<View>(R.id.closeBtn)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        this.dialog = dialog
    }

    private fun onWithdrawClick() {
        showWithdrawUnavailableDialog()
    }

    override fun trackExposure() {
        Tracker.track("show,budget_detailed,,310")
    }

    private fun showWithdrawUnavailableDialog() {
        DialogHelper.show(
            this,
            "若实在着急可以通过联系客服进行人工提现\n客服QQ：123456789",
            "我知道了"
        ).setTitle("功能暂未开放敬请期待")
    }

    override fun onContentChanged() {
        initView()
        // Without this registration, MultiTypeAdapter cannot show UserIORecord items.
        adapter.register(UserIORecord::class.java, IORecordBinder())
        // The state view's reload and pull-to-refresh both go through viewModel.refresh().
        findViewById<GlobalStateView>(R.id.stateView).setOnReloadClickListener {
            viewModel.refresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener {
                viewModel.refresh()
            }
            setOnLoadMoreListener {
                viewModel.loadMore()
            }
        }
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // The spacing is 8 * 6 = 48 dp converted to pixels, so a density of 2.0 gives 96 px.
        findViewById<RecyclerView>(R.id.listView).addItemDecoration(
            SpacingItemDecoration(
                0,
                (8 * 6 * resources.displayMetrics.density).toInt()
            )
        )
        // A withdraw tap only shows the message dialog and does not call the view model.
        findViewById<TextView>(R.id.btnWithdraw).setOnClickListener {
            onWithdrawClick()
        }
        findViewById<TextView>(R.id.btnHelp).setOnClickListener {
            showCoinRuleDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContentView because onContentChanged runs from it and its callbacks
        // read viewModel. The activity itself is passed as the factory.
        viewModel = ViewModelProviders.of(this, this).get(IODetailViewModel::class.java)
        setContentView(R.layout.activity_io_detail)
        viewModel.account().balance.observe(this, BalanceObserver(this))
        viewModel.account().withdrawResult.observe(this, WithdrawResultObserver(this))
        viewModel.error().observe(this, ErrorObserver(this))
    }

}
