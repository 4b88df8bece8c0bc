/*
 * Shows a user's works in a three-column grid that loads more pages as the user scrolls. On attach
 * it gets the works view model and the shared UserSpaceViewModel from the activity. It starts the
 * first load for the "id" argument and refreshes again when the feed source reports a change.
 * Results reach resultObserver through resultLiveData: page 1 replaces the list or shows the empty
 * state, and later pages are diffed into the adapter, with an end footer once a page comes back
 * empty. Clicks and impressions are tracked under separate codes for the owner and for visitors.
 */
package com.evneren.flash.ui.userspace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import cn.almenex.common.network.NetworkMonitor
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.read.v3.UserSpaceLists
import com.evneren.flash.utils.LoadMoreHelper
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.TabInfo
import com.evneren.flash.widget.GlobalStateView
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_user_works.*

open class UserSpaceWorksFragment : ViewModelSupportFragment(), TabInfo {
    lateinit var viewModel: UserSpaceWorksViewModel
    lateinit var userSpaceViewModel: UserSpaceViewModel
    // Internal so LoadStateObserver can check whether anything is displayed; it holds FeedData
    // rows and at most one footer String at the end.
    internal val adapter = MultiTypeAdapter()
    private val paginator = LoadMoreHelper()

    // Open so subclasses can supply another view model; the default is scoped to the activity, so
    // fragments of this class in the same activity share one instance and its userId.
    protected open fun createViewModel(): UserSpaceWorksViewModel = ViewModelProviders.of(requireActivity(),viewModelProviderFactory).get(UserSpaceWorksViewModel::class.java)
    private val pageCode = "2004001001"
    // Passed to the reader as fromPage; subclasses override it, and only 1 files the clicked list
    // under UserSpaceLists.works.
    open val sourceType: Int = 1


    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = createViewModel()
        userSpaceViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(UserSpaceViewModel::class.java)
        // Without an "id" argument nothing is loaded, and the view model keeps an empty userId,
        // which makes refresh and loadMore return early.
        arguments?.getString("id")?.let { userId ->
            NetworkMonitor.register(viewModel)
            viewModel.userId = userId
            viewModel.refresh()
            // Any change from the feed source triggers a full refresh, because onRefreshRequest
            // ignores the pair it receives; the view model disposes this subscription in
            // onCleared.
            viewModel.loadDisposable = viewModel.feedSource?.observeDataChanges()
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe { viewModel.onRefreshRequest(it) }
        }
        if (this.isResumed) {
            try {
                // LiveData ignores a second observe with the same owner and observer, so this call
                // and the one in onResume register resultObserver once; the catch swallows the
                // exception LiveData throws if the observer is bound to another owner.
                viewModel.resultLiveData.observe(this, resultObserver)
            } catch (e: Exception) {
            }
        }
        viewModel.refreshState.observe(this,LoadStateObserver(this))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_works, container, false)
    }

    // Passed to FeedAdapter as its second callback; the item's id and type go along as the event
    // values.
    protected fun onItemShow(item: FeedData){
        val isSelf = userSpaceViewModel.isSelf
        getTrackParams(isSelf)
        if(isSelf){
            BiUtil.trackShowOrPopDisplay("show_003", this, item.id, item.type.toString())
        }else{
            BiUtil.trackShowOrPopDisplay("show_004", this, item.id, item.type.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each cell gets a third of the screen width after 3dp is reserved for each of the two
        // gaps between three columns, e.g. 1080px at density 3 gives (1080 − 18) / 3 = 354px.
        val containerW = (resources.displayMetrics.widthPixels - (resources.displayMetrics.density * 3f * 2f)) / 3.0f
        val itemW = containerW
        // Cells keep a 123:166 width-to-height ratio, so a 354px cell is 477px tall once toInt
        // truncates 477.76.
        val itemH = containerW * 166f / 123f
        getTrackParams(userSpaceViewModel.isSelf)

        adapter.register(FeedData::class.java, FeedAdapter(
                itemW.toInt(),
                itemH.toInt(),
                {
                    val isSelf = userSpaceViewModel.isSelf
                    // The reader pages through the list shown here: the user's works (refer 1) or
                    // this tab's list (refer 2).
                    val shown = viewModel.resultLiveData.value?.data ?: listOf(it)
                    // works is keyed by userId, so each user's list is kept apart.
                    if (sourceType == 1) UserSpaceLists.works[viewModel.userId] = shown else UserSpaceLists.shownList = shown
                    // The reader style is checked on every tap, so a change in FeedRepository
                    // applies from the next click.
                    if (FeedRepository.isNewReadStyle()) {
                        AppRouter.startV3Read(requireActivity(), data = it,
                                fromPage = sourceType,
                                fromUserId = viewModel.userId)
                    } else {
                        AppRouter.startRead(requireActivity(), data = it,
                                fromPage = sourceType,
                                fromUserId = viewModel.userId)
                    }
                    if(isSelf){
                        BiUtil.trackClick("click_083", value = arrayOf(it.id, it.type.toString()))
                    }
                    else{
                        BiUtil.trackClick("click_115", value = arrayOf(it.id, it.type.toString()))
                    }

                },
                {
                    onItemShow(it)
                }
        ))
        // Strings render as the end footer that resultObserver appends after an empty page.
        adapter.register(String::class.java, FooterAdapter())

        val manager = GridLayoutManager(context!!, 3)
        recyclerView.addItemDecoration(
                androidx.recyclerview.widget.DividerItemDecoration(
                        requireContext(), androidx.recyclerview.widget.DividerItemDecoration.HORIZONTAL
                ).apply {
                    // If the drawable can't be loaded, the decoration keeps its default divider.
                    ResourcesCompat.getDrawable(resources, R.drawable.divider_3dp, null)?.also {
                        setDrawable(it)
                    }
                }
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = manager
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Read before the replacement is assigned, so this is the manager's default lookup,
            // which gives every non-footer cell a span of one column.
            private val oldLookup: GridLayoutManager.SpanSizeLookup = manager.spanSizeLookup
            override fun getSpanSize(position: Int): Int {
                val lastIndex = adapter.itemCount - 1
                val lastItem = adapter.items[lastIndex]
                // The footer text takes the whole row
                return if (position == lastIndex && lastItem is String) {
                    3
                } else {
                    oldLookup.getSpanSize(position)
                }
            }
        }
        // Reload re-runs page 1; refresh returns early while a refresh is already running or no
        // userId is set.
        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.refresh()
        }
        paginator.onLoadMore = {
            viewModel.loadMore()
        }
        recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The helper gets the item count, footer included, and the last visible position
                // on every scroll, and it triggers onLoadMore through the hook set above.
                paginator.onScrolled(adapter.itemCount, manager.findLastVisibleItemPosition())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            viewModel.resultLiveData.observe(this, resultObserver)
        } catch (e: Exception) {
        }
    }

    // A page above 1 is a load-more result, and its data already holds every loaded item. A failed
    // one only clears the loading flag.
    private val resultObserver = Observer<ListResult<FeedData>> { result ->
        if (result.page > 1) {
            val items = result.data
            if (items != null && result.success) {
                // E.g. with 30 items shown, an empty page 3 arrives as the same 30 items with
                // noMoreData set, and the footer makes 31 entries.
                if (result.noMoreData) {
                    val newItems = mutableListOf<Any>(*items.toTypedArray())
                    newItems.add("没有更多作品呢~")
                    // The diff is computed before items are swapped because it reads the adapter's
                    // old list.
                    val diffResult = DiffUtil.calculateDiff(FeedDiffCallback(adapter.items, newItems))
                    adapter.items = newItems
                    diffResult.dispatchUpdatesTo(adapter)
                } else {
                    val diffResult = DiffUtil.calculateDiff(FeedDiffCallback(adapter.items, items))
                    adapter.items = items
                    diffResult.dispatchUpdatesTo(adapter)
                }
                adapter.notifyDataSetChanged()
                paginator.finishLoad(result.noMoreData)
                return@Observer
            }
            // The view model advances currentPage only on success, so the next scroll asks for the
            // same page again.
            paginator.loading = false
            return@Observer
        }
        // Page 1 replaces the whole list; an empty first page shows the empty text instead of a
        // grid, and no footer is added on this path.
        val list = result.data
        if (list != null) {
            adapter.items = list
            adapter.notifyDataSetChanged()
            paginator.finishLoad(result.noMoreData)
            if (list.isEmpty()) {
                showEmptyState()
            } else {
                stateView.setState(0)
            }
        } else {
            // A page-1 result without data is what the view model posts when a refresh fails; the
            // view changes only when nothing is displayed, so items from an earlier load stay on
            // screen.
            if (adapter.items.isEmpty()) {
                stateView.showLoading()
            }
        }
    }



    protected open fun getEmptyText(): CharSequence = "暂无作品呢~"

    // Subclasses override getEmptyText or this method to show their own empty message.
    protected open fun showEmptyState() {
        stateView.showError(getEmptyText(), false, -2)
    }

    // E.g. an owner gets "show,personal_space_master,work_tab_content,300" and a visitor gets
    // "show,personal_space_guest,work_tab_content,350".
    protected open fun getTrackParams(isSelf: Boolean) = "show,personal_space_${if (isSelf) "master" else "guest"},work_tab_content,${if (isSelf) 300 else 350}"

    override fun getTabId(): String = "work"

    override fun getTabName(): String = "作品"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The works page of the user [id] (the "id" argument). */
        fun newInstance(id: String): UserSpaceWorksFragment = UserSpaceWorksFragment().apply { arguments = Bundle().apply { putString("id", id) } }
    }

    // FeedData rows match by id and type even if other fields changed, and they are then redrawn
    // when equals finds different contents; the footer String matches only an equal String.
    private class FeedDiffCallback(private val oldItems: List<Any>, private val newItems: List<Any>): DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems.getOrNull(oldItemPosition) ?: return false
            val newItem = newItems.getOrNull(newItemPosition) ?: return false
            return if (oldItem is FeedData && newItem is FeedData) {
                oldItem.id == newItem.id && oldItem.type == newItem.type
            } else {
                oldItem == newItem
            }
        }

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems.getOrNull(oldItemPosition) ?: return false
            val newItem = newItems.getOrNull(newItemPosition) ?: return false
            return oldItem == newItem
        }

    }
}
