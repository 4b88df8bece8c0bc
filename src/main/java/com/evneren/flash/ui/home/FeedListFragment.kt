/*
 * Shows one feed category as a two-column staggered list with pull-to-refresh, load-more, banners
 * and native ads. onAttach reads the "cate" argument into a FeedListViewModel and requests the
 * first refresh, and onViewCreated wires scroll, refresh, state and ad observers and builds a
 * MultiTypeAdapter that keeps the previous adapter's items. List results reach the adapter through
 * resultObserver, which is attached only between onResume and onPause, so it receives the latest
 * value again each time the fragment resumes. Scroll and tap events go to LoadMoreHelper, the view
 * model and BiUtil tracking.
 */
package com.evneren.flash.ui.home

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.feed.BannerDelegate
import com.evneren.flash.ui.feed.FeedViewBinder
import com.evneren.flash.ui.feed.NativeAdBinder
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.LoadMoreHelper
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.LoadScreensIncrement
import com.evneren.flash.utils.analytics.RefreshTimesIncrement
import com.evneren.flash.utils.analytics.TabInfo
import com.evneren.flash.widget.rv.FixStaggeredGridLayoutManager
import cn.almenex.common.utils.Logger
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_feed_list.*
import kotlin.math.roundToInt

/**
 * Attaches this page's display and quit event codes.
 */
@BiPage(displayEvent = "disp_001", quitEvent = "quit_001")
class FeedListFragment : ViewModelSupportFragment(), TabInfo {

    companion object {
        private const val TAG = "FeedListFragment"
    }

    /**
     * Assigned in onAttach, so every later callback depends on onAttach having already run.
     */
    private lateinit var viewModel: FeedListViewModel
    /**
     * Time of the last feed tap, used to drop taps that come within 1000 ms of the previous one.
     */
    private var lastClickTime: Long = 0

    /**
     * Created in onViewCreated from the page size and null before that, hence the safe calls.
     */
    private var loadMoreHelper: LoadMoreHelper? = null

    /**
     * A var because onViewCreated swaps in a new adapter that is built from this one's items.
     */
    private var adapter = MultiTypeAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the fragment rather than the view, so the view model and its feedAdapter
        // outlive a recreated view.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(FeedListViewModel::class.java)

        // Without a "cate" argument nothing is bound or refreshed.
        val feedCateData = arguments?.getParcelable<FeedCateData>("cate")
        if (feedCateData != null) {
            viewModel.category = feedCateData
            // The cache loader and item observer are keyed by the category id and bound before the
            // first refresh is requested.
            viewModel.bindCacheLoader(feedCateData.id)
            viewModel.bindFeedItemObserver(feedCateData.id)
            viewModel.refresh()

            // bi
            BiUtil.setPageValues(this, feedCateData.id)
            // A scene id, when present, replaces the page name after setPageValues has run.
            val scenceId = feedCateData.sceneInfo?.scenceId
            if (scenceId != null) {
                BiUtil.findPageInfo(this)?.pageName = scenceId
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Zero change duration makes notifyItemChanged redraw a card in place without a change
        // animation.
        listView.itemAnimator?.changeDuration = 0

        loadMoreHelper = LoadMoreHelper(viewModel.feedAdapter.pageSize)

        listView.setItemViewCacheSize(3)
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                // Passing null lets the manager allocate one entry per span; the last entry
                // belongs to the last span.
                val intArray = layoutManager.findLastVisibleItemPositions(null)
                loadMoreHelper?.onScrolled(adapter.itemCount, intArray[intArray.size - 1])
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.onScrollStateChanged(newState)
            }
        })

        stateView.onReloadClickListener = View.OnClickListener {
            refreshData()
        }

        refreshLayout.setOnRefreshListener {
            refreshData()
        }

        refreshLayout.setOnLoadMoreListener {
            // Pull-up only asks the helper; the actual request is made in the onLoadMore hook set
            // below.
            loadMoreHelper?.loadMore()
        }

        loadMoreHelper?.apply {
            // Requests the next page and counts one more loaded screen for analytics.
            onLoadMore = {
                viewModel.feedAdapter.loadMore()
                BiUtil.updatePageInfo(this@FeedListFragment, LoadScreensIncrement)
            }
        }

        viewModel.feedAdapter.refreshState.observe(viewLifecycleOwner, Observer {
            // -1 ends the refresh as failed, 0 as succeeded with more data, 2 as succeeded with no
            // more data; other codes are ignored.
            when (it) {
                -1 -> refreshLayout.finishRefresh(false)
                0 -> refreshLayout.finishRefresh(0, true, false)
                2 -> refreshLayout.finishRefresh(0, true, true)
            }
        })

        viewModel.feedAdapter.loadMoreState.observe(viewLifecycleOwner, Observer {
            // -1 is a failed load, 1 loading, 0 and 2 are handed to setState; 0 also disables the
            // state view.
            when (it) {
                -1 -> {
                    // An error is shown only when adapter.items is empty and an error exists.
                    // Otherwise the loaded content stays visible.
                    if (adapter.items.isEmpty()) {
                        val throwable = viewModel.feedAdapter.loadError
                        if (throwable != null) {
                            // The fixed text is passed to ExceptionUtils as the fallback message.
                            stateView.showError(ExceptionUtils.getMessage(throwable, "加载失败"))
                        }
                    }
                }
                1 -> stateView.showLoading()
                0 -> {
                    stateView.setState(0)
                    stateView.isEnabled = false
                }
                2 -> stateView.setState(2)
            }
        })

        viewModel.feedItemLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Refreshes the item only if it is still in adapter.items. indexOf matches by equals.
                val index = adapter.items.indexOf(it)
                if (index >= 0) {
                    adapter.notifyItemChanged(index)
                }
            }
        })
        // The emitted value is ignored, so every adLoadState change either refreshes or scrolls to
        // the top.
        viewModel.adLoadState.observe(viewLifecycleOwner, ScrollToTopObserver(this))
        viewModel.eventChannel.observe(viewLifecycleOwner, Observer {
            BiUtil.trackAd(this, it.first, it.second)
        })

        val context = requireContext()
        // Example: density 3 and width 1080 px give paddingList 24, cardWidth (1080 - 72) / 2 =
        // 504 and halfPadding 12.
        val paddingList = (context.resources.displayMetrics.density * 8f).roundToInt()
        val cardWidth = (context.resources.displayMetrics.widthPixels - paddingList * 3) / 2
        val halfPadding = (paddingList / 2f).roundToInt()

        listView.setPadding(halfPadding, halfPadding, halfPadding, halfPadding)

        repeat(listView.itemDecorationCount) {
            listView.removeItemDecorationAt(it)
        }
        // With list padding and per-item offsets both halfPadding, outer edges and the gap between
        // columns each get 2 × halfPadding, 24 px in the example above.
        listView.addItemDecoration(ItemSpacingDecoration(halfPadding))

        // The lambda runs when a card is displayed: the view model is told first, then the show is
        // tracked.
        val itemBinder = FeedViewBinder(viewModel.cateId, cardWidth, { feed ->
            viewModel.onDisplay(feed)

            FeedListViewModel.trackFeedShow(feed)
            BiUtil.trackShowOrPopDisplay(
                "show_001", this,
                feed.id, feed.type.toString(), feed.title ?: "",
                reserved = feed.recPackageId ?: "",
                value = *arrayOf(feed.typeTag.toString(), feed.id, feed.type.toString(),
                    feed.recPackageId ?: "null", viewModel.cateId, feed.typeFlag))
        }).apply {
            // Handles taps: a tap is acted on only if more than 1000 ms passed since the previous
            // tap.
            showListener = { view, item ->
                val timeMillis = System.currentTimeMillis()
                if (timeMillis - lastClickTime > 1000) {
                    viewModel.onFeedClick(this@FeedListFragment.requireActivity(), item)
                    // The feed click event is sent only for types present in BiTracker's feed type
                    // map.
                    if (BiTracker.getFeedTypeMap()[item.type] != null) {
                        BiTracker.trackFeedEvent("click", item)
                    }
                    BiUtil.trackClick("click_002", view, this@FeedListFragment,
                        destinationPage = "com.evneren.flash.ui.read.ReadFragment",
                        value = arrayOf(item.typeTag, item.id, item.type, item.recPackageId,
                            viewModel.cateId, item.typeFlag))
                }
                lastClickTime = timeMillis
            }
        }


        // Two vertical columns.
        listView.layoutManager = FixStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Each view creation builds a new MultiTypeAdapter from the previous instance's items before the binders
        // are registered again.
        val oldData = adapter.items
        // Carries the old items over so a recreated view shows the loaded list without a new
        // request.
        adapter = MultiTypeAdapter(oldData)

        // Banner
        @Suppress("UNCHECKED_CAST")
        adapter.register(MutableList::class.java as Class<List<BannerData>>, BannerDelegate(View.OnClickListener(::onBannerClick), ::onBannerShow))
        // NativeAd
        adapter.register(TTNativeExpressAd::class.java, NativeAdBinder(requireActivity(), cardWidth, paddingList) { ad, msg ->
            viewModel.removeAd(ad)
            Logger.debug(TAG, "dislike: $msg")
        })

        adapter.register(FeedData::class.java, itemBinder)

        listView.adapter = adapter
        // Full rebind, since the carried-over items were never announced to this adapter.
        adapter.notifyDataSetChanged()
    }

    private fun refreshData() {
        // Shared by the reload button, pull-to-refresh and ScrollToTopObserver; each call counts
        // one refresh.
        viewModel.refresh()
        BiUtil.updatePageInfo(this, RefreshTimesIncrement)
    }

    private fun onBannerClick(view: View) {
        val tag = view.tag
        // Views whose tag is not BannerData are ignored.
        if (tag !is BannerData) return
        // Scene and act ids are stored, as empty strings when null, before the click is tracked
        // and the banner is opened.
        BiUtil.putSceneAct(tag.sceneId.orEmpty(), tag.actId.orEmpty())
        BiUtil.trackClick("click_029", view, this,
            pageName = tag.sceneId,
            value = arrayOf(tag.id))
        AppRouter.openBanner(requireActivity(), tag)
    }

    private fun onBannerShow(view: View, data: BannerData) {
        BiUtil.putSceneAct(data.sceneId.orEmpty(), data.actId.orEmpty())
        // A banner without an id is reported with "0".
        BiUtil.trackShowOrPopDisplay("show_005",
            pageName = data.sceneId,
            value = *arrayOf(data.id ?: "0"))
    }

    /**
     * Maps each list update operation one-to-one onto the matching adapter notify call, logging it
     * first.
     */
    private val updateCallback = object : ListUpdateCallback {

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            Logger.debug(TAG, "updateCallback:onChanged:position=$position, count=$count, payload=$payload")
            adapter.notifyItemRangeChanged(position, count, payload)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            Logger.debug(TAG, "updateCallback:onMoved:fromPosition=$fromPosition, toPosition=$toPosition")
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            Logger.debug(TAG, "updateCallback:onInserted:position=$position, count=$count")
            adapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            Logger.debug(TAG, "updateCallback:onRemoved:position=$position, count=$count")
            adapter.notifyItemRangeRemoved(position, count)
        }
    }

    private val resultObserver = object : Observer<Any> {
        override fun onChanged(result: Any?) {
            @Suppress("UNCHECKED_CAST")
            val r = result as ListResult<Any>
            refreshLayout.finishRefresh(r.success)
            // Both indicators are finished with the same success flag.
            refreshLayout.finishLoadMore(0, r.success, r.noMoreData)
            Logger.debug(TAG, "dataChange:${viewModel.cateId}:${r.success}, ${r.data.isNullOrEmpty()}")
            // On success the helper learns whether more pages exist; on failure only its loading
            // flag is cleared so a later scroll can retry.
            if (r.success) {
                loadMoreHelper?.finishLoad(r.noMoreData)
            } else {
                loadMoreHelper?.loading = false
            }
            // Non-null data replaces the items wholesale; null data with an empty adapter falls
            // back to feedAdapter.items, and null data with a non-empty adapter leaves the list
            // unchanged.
            if (r.data != null) {
                adapter.items = r.data!!
                adapter.notifyDataSetChanged()
            } else if (adapter.items.isEmpty()) {
                val lastData = viewModel.feedAdapter.items
                if (lastData.isNotEmpty()) {
                    adapter.items = lastData
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Observed with the fragment as owner; exceptions from observing are swallowed.
            viewModel.feedAdapter._listData.observe(this, resultObserver)
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Detached while paused, so results are delivered again on the next onResume.
            viewModel.feedAdapter._listData.removeObserver(resultObserver)
        } catch (ignored: Exception) {
        }
    }

    override fun getTabId(): String {
        return viewModel.cateId
    }

    override fun getTabName(): String {
        // Empty string when no category is set.
        return viewModel.category?.title ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * If the first item is fully visible in the first column, refreshes; otherwise scrolls back to
     * the top.
     */
    private class ScrollToTopObserver<T>(private val fragment: FeedListFragment) : Observer<T> {
        override fun onChanged(t: T?) {
            // The manager fills one entry per span; only the first entry is checked.
            val firstCompletelyVisiblePositions = IntArray(3)
            // Returns without action when the layout manager is not staggered.
            val manager = fragment.listView.layoutManager as? StaggeredGridLayoutManager ?: return
            manager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisiblePositions)
            if (firstCompletelyVisiblePositions[0] == 0) {
                fragment.refreshData()
            } else {
                fragment.listView.smoothScrollToPosition(0)
                // Follow-up after 200 ms: jumps straight to position 0 while the manager is still smooth scrolling, in
                // case the smooth scroll has not finished.
                fragment.listView.postDelayed({
                    // Jumps straight to position 0 if the smooth scroll is still running after 200
                    // ms.
                    if (manager.isSmoothScrolling) {
                        fragment.listView.scrollToPosition(0)
                    }
                }, 200)
            }
        }
    }

    /**
     * Adds the same spacing on all four sides of every item.
     */
    private class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.right = spacing
            outRect.left = spacing
            outRect.top = spacing
            outRect.bottom = spacing
        }
    }
}
