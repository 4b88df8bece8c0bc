/*
 * Shows a paged list of feedback replies from FeedbackReplyViewModel. The view model is fetched on
 * attach, and its dataSource drives the screen. Pull-to-refresh and load-more gestures call into
 * that dataSource. stateLiveData switches the overlay stateView, and resultLiveData finishes the
 * gesture animations and diffs the new list into a MultiTypeAdapter. ReplyAdapter binds each
 * FeedbackReply into a ReplyViewHolder whose synthetic views resolve through LayoutContainer.
 */
package com.evneren.flash.ui.feedback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.model.FeedbackReply
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.addImageParam
import com.evneren.flash.ui.misc.hide
import com.evneren.flash.ui.misc.showEmpty
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_feedback_reply.*
import kotlinx.android.synthetic.main.view_feedback_reply_item.*

class FeedbackReplyFragment : ViewModelSupportFragment() {

    private lateinit var viewModel: FeedbackReplyViewModel

    private val adapter = MultiTypeAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is fetched in onAttach so that it exists before onViewCreated subscribes
        // to its dataSource; it is scoped to this fragment through the shared factory.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(FeedbackReplyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_reply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter field outlives the view, so this registration runs again whenever the view
        // is recreated; FeedbackReply items map to ReplyAdapter.
        adapter.register(FeedbackReply::class.java, ReplyAdapter())
        listView.adapter = adapter
        listView.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL).apply {
            // The custom divider is applied only if the drawable resolves; otherwise the
            // decoration keeps its default divider.
            ResourcesCompat.getDrawable(resources, R.drawable.divider, null)?.apply {
                setDrawable(this)
            }
        })
        listView.layoutManager = LinearLayoutManager(requireContext())

        refreshLayout.setOnRefreshListener {
            viewModel.dataSource.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.dataSource.loadMore()
        }
        // The state codes are 1 for loading, 2 for empty, -1 for error and 0 for content shown.
        // Any other value leaves stateView as it was.
        viewModel.dataSource.stateLiveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                1 -> stateView.showLoading()
                2 -> stateView.showEmpty()
                -1 -> stateView.showError()
                0 -> {
                    stateView.hide()
                    // In the content state, stateView is also disabled so that the hidden overlay
                    // stops reacting to input.
                    stateView.isEnabled = false
                }
            }
        })

        viewModel.dataSource.resultLiveData.observe(viewLifecycleOwner, Observer { result: ListResult<FeedbackReply> ->
            val items = result.data
            // A result does not say which gesture produced it, so both indicators are finished at
            // once with no delay, passing success and noMoreData through.
            refreshLayout.finishRefresh(0, result.success, result.noMoreData)
            refreshLayout.finishLoadMore(0, result.success, result.noMoreData)

            // A null data list still ends the refresh and load-more animations but leaves the
            // shown rows untouched.
            if (items != null) {
                // The diff is computed before adapter.items = items runs, so adapter.items is read as the
                // old list. The constructor takes the new list first.
                val diffResult = DiffUtil.calculateDiff(ReplyDiffCallback(items, adapter.items))
                adapter.items = items
                diffResult.dispatchUpdatesTo(adapter)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ReplyDiffCallback(private val newItems: List<Any?>, private val oldItems: List<Any?>)
        : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows match only by equals, so the content check gives the same answer. With old [A,
            // B] and new [A, C], B is removed and C inserted rather than updated in place.
            return newItems[newItemPosition] == oldItems[oldItemPosition]
        }
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }
    }

    class ReplyAdapter : ItemViewBinder<FeedbackReply, ReplyViewHolder>() {

        override fun onBindViewHolder(holder: ReplyViewHolder, item: FeedbackReply) {
            //头像
            holder.avatarView.apply {
                // The layout's fixed avatar width is sent as both dimensions of the image request,
                // for example 48 by 48 pixels.
                val avatarSize = layoutParams.width
                Glide.with(holder.itemView)
                        .load((item.officialIcon ?: "").addImageParam(avatarSize, avatarSize))
                        .into(holder.avatarView)
            }
            //昵称
            holder.nicknameView.text = item.officialName
            //回复内容
            holder.replyContentView.text = item.replyContent
            //原始反馈
            holder.feedbackContent.text = item.feedbackContent
            //回复时间
            holder.replyTimeView.text = item.formattedReplyTime
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReplyViewHolder {
            val view = inflater.inflate(R.layout.view_feedback_reply_item, parent, false)
            return ReplyViewHolder(view)
        }
    }

    // Implementing LayoutContainer lets the synthetic properties such as avatarView look up views
    // under containerView.
    class ReplyViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
