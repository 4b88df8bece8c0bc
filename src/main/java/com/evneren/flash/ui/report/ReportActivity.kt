/*
 * Shows the report reasons for the id and type passed in the intent, lets the user pick one and
 * submits it through ReportViewModel. setContentView triggers onContentChanged, which attaches the
 * adapter and registers binders for header, reasons and footer. Taps on reasons edit the view
 * model's selection, whose LiveData pushes the selected set and the footer's enabled flag back
 * into the binders before the list rebinds. Submission state drives a loading dialog and closes
 * the screen on success.
 */
package com.evneren.flash.ui.report

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.evneren.flash.R
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showDelayed
import com.evneren.flash.ui.misc.hide
import com.evneren.flash.model.ReportReason
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.report.ReportViewModel.Companion.LOADING
import com.evneren.flash.ui.report.ReportViewModel.Companion.SUCCESS
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity() {
    companion object

    private lateinit var adapter: MultiTypeAdapter

    private lateinit var viewModel: ReportViewModel

    private lateinit var loadingDialog: LoadingDialog

    // Keeps a single selection: a tap on another reason replaces the old one, and a tap on the
    // selected reason does nothing. Both LiveData values are set so the observers below rebind the
    // rows.
    private val reasonClickListener = View.OnClickListener {
        val reason = it.tag as? ReportReason ?: return@OnClickListener
        if (!viewModel.selectedReasons.contains(reason)) {
            viewModel.selectedReasons.clear()
            viewModel.selectedReasons.add(reason)
            viewModel.footerEnabledData.value = viewModel.selectedReasons.isNotEmpty()
            viewModel.selectedReasonsData.value = viewModel.selectedReasons.toSet()
        }
    }
    private val reasonDelegate = ReportReasonDelegate(reasonClickListener)

    private val footer = ReportFooter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProviders.of(this, viewModelProviderFactory)[ReportViewModel::class.java]
        viewModel.reportId = requireNotNull(intent.getStringExtra("id"))
        viewModel.reportType = intent.getIntExtra("type", 0)
        // The observers are added later in onCreate; LiveData hands each one its latest value when
        // it starts observing, so an early result is not lost.
        viewModel.loadReasons()
        // The adapter must exist before setContentView, because that call runs onContentChanged,
        // which reads it.
        adapter = MultiTypeAdapter()
        setContentView(R.layout.activity_report)
        loadingDialog = LoadingDialog(this)

        val subType = intent.getStringExtra("sub_type")

        if (subType.isNullOrEmpty()){
            BiUtil.setPageValues(this,viewModel.reportId)
        }else{
            BiUtil.setPageValues(this,viewModel.reportId,subType)
        }

        viewModel.reasons.observe(this, Observer {
            // Picks row backgrounds by position: three reasons get the first, middle and last
            // drawables, and one reason gets the single drawable. The ids go into each reason's
            // tag for ReportReasonDelegate.
            if (it.size > 1) {
                it.forEach { item ->
                    item.tag = R.drawable.bg_report_reason_item
                }
                it.firstOrNull()?.tag = R.drawable.bg_report_reason_item_first
                it.lastOrNull()?.tag = R.drawable.bg_report_reason_item_last
            } else if (it.size == 1) {
                it.firstOrNull()?.tag = R.drawable.bg_report_reason_item_single
            }
            // Header, then the reasons, then the shared footer instance, so three reasons give
            // five items.
            val dataList = mutableListOf<Any>(ReportHeader()).apply {
                if (it.isNotEmpty()) {
                    addAll(it)
                }
                add(footer)
            }
            adapter.items = dataList
            adapter.notifyDataSetChanged()
        })
        viewModel.loading.observe(this, Observer {
            if (it) {
                stateView.showLoading()
            } else {
                stateView.hide()
            }
        })
        viewModel.error.observe(this, Observer {
            // loadReasons resets the error to empty, which is skipped here, so only real messages
            // are shown.
            if (it.isNotEmpty()) {
                stateView.showError(it)
            }
        })
        viewModel.submitState.observe(this, SubmitStateObserver(this))
        viewModel.selectedReasonsLiveData.observe(this, Observer {
            reasonDelegate.selectedReasons = it
            adapter.notifyDataSetChanged()
        })
        // Mutates the shared footer object, then rebinds so LayoutDelegate applies the new enabled
        // flag.
        viewModel.footerEnabled.observe(this, Observer {
            footer.enabled = it
            adapter.notifyDataSetChanged()
        })
    }

    // Runs from setContentView once the synthetic views exist, so the binders are registered
    // before any items arrive.
    override fun onContentChanged() {
        super.onContentChanged()
        reasonListView.adapter = adapter
        reasonListView.layoutManager = LinearLayoutManager(this)
        adapter.register(ReportReason::class.java, reasonDelegate)
        adapter.register(ReportHeader::class, LayoutDelegate())
        adapter.register(ReportFooter::class, LayoutDelegate(R.layout.view_report_reason_footer, View.OnClickListener {
            viewModel.submit()
        }))
        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.loadReasons()
        }
    }

    // LOADING shows the dialog, and cancelling it disposes the request. Any other state clears the
    // cancel listener and dismisses the dialog, and only SUCCESS also toasts and closes the
    // screen. On FAILED the view model shows the toast.
    private class SubmitStateObserver(private val activity: ReportActivity) : Observer<Int> {
        override fun onChanged(state: Int?) {
            if (state == LOADING) {
                activity.loadingDialog.showDelayed()
                activity.loadingDialog.setOnCancelListener {
                    activity.viewModel.cancelSubmit()
                }
            } else {
                activity.loadingDialog.setOnCancelListener(null)
                activity.loadingDialog.dismiss()
                when(state){
                    SUCCESS -> {
                        ToastUtils.show(activity.getString(R.string.report_success_toast))
                        activity.finish()
                    }
                }
            }
        }
    }
}
