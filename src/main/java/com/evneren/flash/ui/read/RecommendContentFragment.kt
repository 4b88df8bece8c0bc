/*
 * Shows a two-column staggered grid of recommended feeds, with a state view covering it until
 * feeds arrive. Both view models are scoped to the activity, so the feed list is shared with other
 * fragments of that activity. Feed LiveData is observed only once the fragment is visible: at view
 * creation if it already is, otherwise when setUserVisibleHint turns true; FeedObserver then swaps
 * the state view for the list. Tapping a card logs analytics, opens the read screen for that feed
 * and finishes the current activity.
 */
package com.evneren.flash.ui.read

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.read.old.OldReadFragment
import com.evneren.flash.ui.read.old.ReadViewModel
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.LoadingView
import com.drakeet.multitype.MultiTypeAdapter
import kotlin.math.roundToInt

class RecommendContentFragment : ViewModelSupportFragment() {

    private lateinit var viewModel: FeedViewModel
    private lateinit var readViewModel: ReadViewModel
    private var feedObserver: FeedObserver? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val factory = getViewModelProviderFactory()
        viewModel = ViewModelProviders.of(requireActivity(), factory).get(FeedViewModel::class.java)
        readViewModel = ViewModelProviders.of(requireActivity(), factory).get(ReadViewModel::class.java)
        // Starts hidden, so onViewCreated does not observe until the hint is set true.
        userVisibleHint = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Non-immersive reading uses the _full layouts here and for the cards below.
        val layoutId = if (!readViewModel.isImmersiveType()) {
            R.layout.fragment_recommend_content_full
        } else {
            R.layout.fragment_recommend_content
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recommendList = view.findViewById<RecyclerView>(R.id.recommendList)
        val stateView = view.findViewById<GlobalStateView>(R.id.stateView)
        recommendList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        val displayMetrics = resources.displayMetrics
        // Width of one column in the two-column grid
        val itemWidth = (displayMetrics.widthPixels - displayMetrics.density * 33F).roundToInt() / 2
        val adapter = MultiTypeAdapter()
        val clickListener = View.OnClickListener {
            // Each card view's tag must be its FeedData, or this cast throws.
            val data = it.tag as FeedData
            BiTracker.trackPageClick(
                "201",
                "draw",
                "relevant_recommend_card",
                OldReadFragment.abTestParams,
                data.id,
                data.type.toString(),
                data.recPackageId + ""
            )
            // The event is sent only for feed types that have a mapping; other types log just the
            // page click.
            BiTracker.getFeedTypeMap()[data.type]?.let { biType ->
                BiTracker.trackEvent(eventId = "click", type = biType, objId = data.id, authorId = data.authorId, tags = data.tags?.split(","), key2 = 201)
            }
            // Opens the read screen for the tapped feed, closes this activity and slides the new
            // screen in from the right.
            AppRouter.startOldRead(activity!!, data)
            activity?.finish()
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim)
        }

        adapter.register(FeedData::class, FeedAdapter(clickListener, itemWidth,
            if (!readViewModel.isImmersiveType()) R.layout.view_content_recomment_item_full else R.layout.view_content_recomment_item))
        // 100 dp for the error image and the loading view, for example 300 px at density 3.
        val iconSize = (100F * stateView.resources.displayMetrics.density).toInt()
        (stateView.findViewCached(R.id.errorStateImage) as ImageView).layoutParams.apply {
            width = iconSize
            height = iconSize
        }
        (stateView.findViewCached(R.id.errorStateImage) as ImageView).requestLayout()
        (stateView.findViewCached(R.id.loadingView) as LoadingView).setSize(iconSize, iconSize)

        // Reload requests feeds again and shows loading until FeedObserver receives the result.
        stateView.setOnReloadClickListener(View.OnClickListener {
            viewModel.loadFeeds()
            stateView.showLoading()
        })
        recommendList.adapter = adapter
        // 9 dp spacing, for example 27 px at density 3.
        recommendList.addItemDecoration(SpacingItemDecoration((displayMetrics.density * 9F).roundToInt()))
        stateView.showLoading()
        feedObserver = FeedObserver(stateView, adapter)
        // If already visible, observe now; otherwise setUserVisibleHint does it later.
        if (userVisibleHint) {
            feedObserver?.let {
                viewModel.feeds.observe(viewLifecycleOwner, it)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A null observer means the view is not created yet or is already destroyed, so there is
        // nothing to attach.
        val observer = feedObserver ?: return
        if (isVisibleToUser) {
            try {
                // LiveData ignores a repeat observe with the same observer and owner, so repeated
                // visible hints add no duplicate; viewLifecycleOwner throws when there is no view,
                // and that is swallowed.
                viewModel.feeds.observe(viewLifecycleOwner, observer)
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so hint changes after the view is gone do not start observing.
        feedObserver = null
    }

    class FeedObserver(
        private val stateView: GlobalStateView,
        private val adapter: MultiTypeAdapter
    ) : Observer<List<FeedData>?> {
        override fun onChanged(t: List<FeedData>?) {
            // No data yet: keep showing the loading state
            if (t == null) {
                stateView.showLoading("")
                return
            }
            stateView.hide()
            // An empty list hides the state view and leaves an empty grid; toMutableList copies,
            // so later changes to t do not reach the adapter.
            adapter.items = t.toMutableList()
        }
    }

    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Half the spacing on each side adds up to a full gap between adjacent columns, plus
            // full spacing below; with 27 px that is 13 left, 13 right and 27 bottom.
            outRect.set(spacing / 2, 0, spacing / 2, spacing)
        }
    }
}
