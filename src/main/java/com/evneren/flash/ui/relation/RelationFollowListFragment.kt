/*
 * Shows a paged list of the users that a given uid follows. onAttach gets the view model and
 * starts loading page 0 from the "uid" argument, so loading begins before any view exists.
 * onViewCreated then connects the list, pull-to-refresh, load-more and the state view to the view
 * model's paging adapter, and draws its LiveData results. Tapping a row opens the user's live room
 * when they are online with a liveId, and their space otherwise. Follow taps go to the view model,
 * and both kinds of tap send analytics events. Follow changes published on profileSubject are
 * applied to single rows by FollowChangeObserver.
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
import com.drakeet.multitype.MultiTypeAdapter
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.user.AnchorUser
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.TabInfo
import kotlinx.android.synthetic.main.fragment_follow_list.*

@BiPage("disp_003", quitEvent = "quit_003")
class RelationFollowListFragment : ViewModelSupportFragment(), TabInfo {
    // Set in onAttach, so it is ready before onViewCreated observes its LiveData.
    lateinit var viewModel: FollowListViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)
            .get(FollowListViewModel::class.java)

        arguments?.let {
            // A missing uid becomes an empty string rather than skipping the load. With no
            // arguments bundle at all, nothing is loaded here.
            viewModel.loadFollowList(it.getString("uid").orEmpty(), 0)
        }
    }

    override fun getTabId(): String? = "follow"
    override fun getTabName(): String = "关注"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_follow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = MultiTypeAdapter()

        // The event is chosen from the button's selected state as read before onFollowClick runs:
        // click_121 when selected, click_120 otherwise.
        val followClick: (View, AnchorUser) -> Unit = { v: View, user: AnchorUser ->
            if (v.isSelected) BiUtil.trackClick("click_121", value = arrayOf("follow")) else
                BiUtil.trackClick("click_120", value = arrayOf("follow"))

            viewModel.onFollowClick(v, user)
        }
        val itemClick: (View, AnchorUser) -> Unit = { v: View, user: AnchorUser ->
            val isOnline = user.anchorInfo?.isOnline
            val liveId = user.anchorInfo?.liveId
            if (isOnline == 1 && liveId != null) {
                AppRouter.openLiveGuest(v.context, liveId)
            } else {
                AppRouter.openUserSpace(v.context, user.userId)
            }
            if (viewModel.isCurrentUser()) BiRules.trackEvent(
                "click,personal_space_master_flist,user_headportrait,304",
                "follow"
            )
            else BiRules.trackEvent("click,personal_space_guest_flist,user_headportrait,351", "follow")
        }

        adapter.register(AnchorUser::class.java, RelationAdapter(followClick, itemClick))

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        refreshLayout.setOnRefreshListener {
            viewModel.adapter.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.adapter.loadMore()
        }

        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.adapter.refresh()
        }
        // State codes: 1 loading, -1 error, 2 empty, 0 loaded
        viewModel.adapter.loadMoreState.observe(viewLifecycleOwner, Observer {
            when (it) {
                1 -> stateView.showLoading()
                // Loaded: the state view is reset and disabled so that it stops handling input.
                0 -> {
                    stateView.setState(0)
                    stateView.isEnabled = false
                }
                -1 -> stateView.showError()
                // Codes other than the four handled here leave the state view as it is.
                2 -> stateView.showError("还没有关注的人~", false, -2)
            }
        })
        viewModel.adapter._listData.observe(viewLifecycleOwner, Observer {
            val data = it as ListResult<*>
            data.data?.let { value ->
                adapter.items = value as List<Any>
                adapter.notifyDataSetChanged()
            }
            // A result for the start page ends a refresh, and any later page ends a load-more.
            // Both pass success and noMoreData to the refresh layout.
            if (data.page == viewModel.adapter.startPage) {
                refreshLayout.finishRefresh(0, data.success, data.noMoreData)
            } else {
                refreshLayout.finishLoadMore(0, data.success, data.noMoreData)
            }
        })
        // Uses this fragment's adapter, so follow changes update the rows shown here.
        viewModel.profileSubject.observe(viewLifecycleOwner, FollowChangeObserver(adapter))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The follow list of the user [uid] (the "uid" argument). */
        fun create(uid: String): RelationFollowListFragment {
            return RelationFollowListFragment().apply {
                // The uid is read back in onAttach to start the first load.
                this.arguments = Bundle().apply { putString("uid", uid) }
            }
        }
    }
}
