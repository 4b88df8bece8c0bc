/*
 * Shows the fans list for the uid passed in arguments, as one tab of a pager. The
 * RelationViewModel is obtained and the first load is started in onAttach, before any view exists.
 * onViewCreated then binds a MultiTypeAdapter to the view model's paging adapter. That adapter's
 * loadMoreState drives the GlobalStateView, and its _listData fills the list and closes the
 * spinners. Follow changes come back through profileSubject.
 */
package com.evneren.flash.ui.relation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.user.AnchorUser
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.TabInfo
import com.evneren.flash.widget.GlobalStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter

@BiPage(displayEvent = "disp_003", quitEvent = "quit_003")
class FansListFragment : ViewModelSupportFragment(), TabInfo {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lateinit viewModel must be set here because onViewCreated and every listener read
        // it. With no arguments no load starts, and a missing uid loads with an empty string.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(RelationViewModel::class.java)
        arguments?.also {
            viewModel.loadFollowList(it.getString("uid") ?: "", 1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_follow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = MultiTypeAdapter()
        // Only AnchorUser items have a binder. The follow listener picks its tracked event from
        // the button's selected state, then hands the toggle to the view model.
        adapter.register(AnchorUser::class.java,
                RelationAdapter(followBtnClickListener = { view, user ->
                    if (view.isSelected) {
                        BiUtil.trackClick("click_121", value = arrayOf("fan"))
                    } else {
                        BiUtil.trackClick("click_120", value = arrayOf("fan"))
                    }
                    viewModel.onFollowClick(view, user)
                }, itemClickListener = { view, user ->
                    val roomId = user.anchorInfo?.liveId
                    val isOnline = user.anchorInfo?.isOnline == 1
                    if (isOnline && roomId != null) {
                        // Reached only when isOnline is 1 and liveId is non-null. For example,
                        // isOnline 0 with a liveId, or a missing anchorInfo, opens the user space
                        // instead.
                        AppRouter.openLiveGuest(view.context, roomId)
                    } else {
                        AppRouter.openUserSpace(view.context, user.userId)
                    }
                    if (viewModel.isCurrentUser()) {
                        // Which page is tracked depends on whether isCurrentUser reports the
                        // list's owner as the current user.
                        BiRules.trackEvent("click,personal_space_master_flist,user_headportrait,304", "fan")
                    } else {
                        BiRules.trackEvent("click,personal_space_guest_flist,user_headportrait,351", "fan")
                    }
                }))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        // Refresh and load-more only forward to the paging adapter; the spinners are closed later
        // by the _listData observer.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                viewModel.adapter.refresh()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(it: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                viewModel.adapter.loadMore()
            }
        })
        // A reload tap on the state view triggers the same refresh as pulling down.
        requireView().findViewById<GlobalStateView>(R.id.stateView).onReloadClickListener = View.OnClickListener {
            viewModel.adapter.refresh()
        }
        viewModel.adapter.loadMoreState.observe(viewLifecycleOwner, Observer {
            // Any value other than 1, -1, 2 or 0 leaves the state view as it is.
            when(it) {
                // loading
                1 -> requireView().findViewById<GlobalStateView>(R.id.stateView).showLoading()
                // error
                -1 -> requireView().findViewById<GlobalStateView>(R.id.stateView).showError()
                // empty
                2 -> requireView().findViewById<GlobalStateView>(R.id.stateView).showError("暂无粉丝哦~", false, -2)
                // content
                0 -> {
                    // With content shown, the state view is set to state 0 and disabled, so it
                    // stops taking reload taps.
                    requireView().findViewById<GlobalStateView>(R.id.stateView).setState(0)
                    requireView().findViewById<GlobalStateView>(R.id.stateView).isEnabled = false
                }
            }
        })
        // A null data list keeps the current items, but the spinner is still closed. A response
        // for startPage ends the refresh and any later page ends load-more, each passing success
        // and noMoreData.
        viewModel.adapter._listData.observe(viewLifecycleOwner, Observer {
            if (it.data != null) {
                adapter.items = it.data
                adapter.notifyDataSetChanged()
            }
            if (it.page == viewModel.adapter.startPage) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(0, it.success, it.noMoreData)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore(0, it.success, it.noMoreData)
            }
        })
        // Follow updates for single rows are applied in place against this same adapter.
        viewModel.profileSubject.observe(viewLifecycleOwner, FollowStateObserver(adapter))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    lateinit var viewModel: RelationViewModel
    /**
     * These values match the tabId and tabName that RelationshipActivity tracks for its fans tab.
     */
    override fun getTabId(): String {
        return "fans"
    }

    override fun getTabName(): String {
        return "粉丝"
    }

    companion object {
        /**
         * The uid travels in arguments so it survives re-creation and is read back in onAttach.
         */
        fun create(uid: String): FansListFragment {
            return FansListFragment().apply {
                this.arguments = Bundle().apply { putString("uid", uid) }
            }
        }
    }
}
