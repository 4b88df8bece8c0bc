/*
 * Shows the user's claim records as a list that can be pulled to refresh and paged, and opens the
 * record detail when an entry is tapped. All results come through one observer of the ViewModel's
 * result, which uses page == 1 to choose between refreshing the first page and appending a later
 * page. globalStateView covers the list while it loads, when it is empty, and when the first load
 * fails. Its reload button, pull-to-refresh and load-more each call back into the ViewModel.
 */
package com.evneren.flash.ui.claim

import android.os.Bundle

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.evneren.flash.R
import com.evneren.flash.model.claim.ClaimData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import kotlinx.android.synthetic.main.activity_claim_record.*
import com.evneren.flash.ui.misc.hide
import com.evneren.flash.ui.misc.setOnReloadClickListener

@BiPage(displayEvent = "disp_011", quitEvent = "quit_011")
class ClaimRecordActivity : BaseActivity() {
    private lateinit var viewModel: ClaimRecordListViewModel
    private val adapter = MultiTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ClaimRecordListViewModel::class.java)
        setContentView(R.layout.activity_claim_record)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL).apply {
            setDrawable(ResourcesCompat.getDrawable(resources, R.drawable.divider, null)!!)
        })
        // Tapping an item whose logId is null does nothing; otherwise the detail screen opens in
        // record mode with that id.
        adapter.register(
            ClaimData::class.java,
            ClaimRecordAdapter { item ->
                item.logId?.also { linkId ->
                    startActivity(ClaimDetailActivity.createRecordVersionIntent(this, linkId))
                }
            }
        )
        // Loading stays visible until the first result reaches the observer below.
        globalStateView.showLoading()
        viewModel.run {
            result.observe(this@ClaimRecordActivity, Observer { listResult ->
                if (listResult.page == 1) {
                    refreshLayout.finishRefresh(listResult.success)
                    listResult.data?.also { data ->
                        adapter.items = data
                        adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            // The empty-list message passes false as the second argument, while
                            // the load-failure message below passes true.
                            globalStateView.showError("暂无认领内容~", false, -2)
                        } else {
                            globalStateView.hide()
                            // Besides hiding the state view, this disables it so it no longer
                            // takes input.
                            globalStateView.isEnabled = false
                        }
                    } ?: run {
                        // A first page with no data shows an error over an empty list, and
                        // leaves a list that is already shown in place.
                        if (adapter.items.isEmpty()) {
                            globalStateView.showError("加载失败，请重试", true, -2)
                        } else {
                            globalStateView.hide()
                        }
                    }
                } else {
                    // Later pages replace the adapter's items with data rather than appending to
                    // them, so data is everything the list then shows.
                    listResult.data?.also { data ->
                        adapter.items = data
                        adapter.notifyDataSetChanged()
                    }
                    // A delay of 0 ends load-more at once, and noMoreData set to true stops
                    // further load-more requests.
                    refreshLayout.finishLoadMore(0, listResult.success, listResult.noMoreData)
                }
            })
        }
        // Retrying puts the loading state back over the list until the next result arrives.
        globalStateView.setOnReloadClickListener {
            viewModel.loadClaims()
            globalStateView.showLoading()
        }
        refreshLayout.setOnRefreshListener {
            viewModel.loadClaims()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.loadClaim()
        }
    }
}
