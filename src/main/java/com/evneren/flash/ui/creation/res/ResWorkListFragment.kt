/*
 * Shows one feed type's works in a two-column staggered grid with pull to refresh and load more.
 * On attach it reads the type argument, copies it into a fragment-scoped ResourceViewModel and
 * starts a refresh. It also takes the activity-scoped ResSelectorViewModel. The view observes the
 * model's result, replaces the adapter items, and finishes a refresh or a load more depending on
 * the page. A tap passes the FeedData stored in the item view's tag to the shared selector.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.evneren.flash.R
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_template_list.*
import kotlinx.android.synthetic.main.view_res_work_list_item.*
import kotlin.math.roundToInt

class ResWorkListFragment : ViewModelSupportFragment() {

    private lateinit var resViewModel: ResSelectorViewModel
    private lateinit var viewModel: ResourceViewModel
    /**
     * The feed type from the "type" argument, copied into viewModel.pageIndex on attach.
     */
    private var feedType: Int = 0

    companion object {
        /**
         * One template tab: "type" is the tab id the list loads, "title" its tab name.
         */
        fun make(type: Int, title: String): ResWorkListFragment {
            return ResWorkListFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("title", title)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInt gives 0 when the key is absent, and ?: 0 covers a fragment with no arguments.
        feedType = arguments?.getInt("type") ?: 0
        this.viewModel = ViewModelProviders.of(
            this,
            viewModelProviderFactory
        ).get(ResourceViewModel::class.java)
        this.resViewModel =
            ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(
                ResSelectorViewModel::class.java
            )
        // The type is assigned before the first refresh(), which runs on attach before any view
        // exists.
        viewModel.pageIndex = feedType
        viewModel.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = MultiTypeAdapter()
        // The item width is the screen width minus the list paddings, halved. For example, 1080 px
        // with 16 px on each side gives (1080 - 32) / 2 = 524, and integer division drops an odd
        // pixel.
        val displayMetrics = resources.displayMetrics
        // Two columns spanning the list's inner width
        val imageWidth =
            (displayMetrics.widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight) / 2
        // The corner radius is 5 dp in pixels, for example 15 px at density 3.
        adapter.register(
            FeedData::class.java,
            ResWorkAdapter(
                itemWidth = imageWidth,
                cornerRadius = (displayMetrics.density * 5f).roundToInt(),
                onItemClickListener = {
                    // The shared selector loads the picked work according to its type
                    resViewModel.selectWork(context!!, it)
                }
            )
        )
        // The reload button starts the same refresh as pulling down and shows the loading state
        // again.
        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.refresh()
            stateView.showLoading()
        }
        // Loading shows only when no result exists yet. A recreated view gets the cached result
        // straight from the LiveData observer.
        if (viewModel.result.value == null) {
            stateView.showLoading()
        }
        viewModel.result
            .observe(
                viewLifecycleOwner,
                Observer<ListResult<FeedData>> { result ->
                    val data = result.data
                    // On success the items are replaced rather than appended, so every result must
                    // carry the whole list shown.
                    if (data != null && result.success) {
                        adapter.items = data
                        adapter.notifyDataSetChanged()
                        stateView.setState(0)
                        stateView.isEnabled = false
                        // Page 1 ends a refresh and enables load more only while more data exists.
                        // Any other page ends a load more.
                        if (result.page == 1) {
                            refreshLayout.setEnableLoadMore(!result.noMoreData)
                            refreshLayout.finishRefresh(0, true, result.noMoreData)
                        } else {
                            refreshLayout.finishLoadMore(0, true, result.noMoreData)
                        }
                    } else {
                        // A failed first page keeps the loading state, while a failed later page
                        // leaves the current list in place.
                        if (result.page == 1) {
                            stateView.showLoading()
                            refreshLayout.finishRefresh(false)
                        } else {
                            stateView.setState(0)
                            stateView.isEnabled = false
                            refreshLayout.finishLoadMore(false)
                        }
                    }
                }
            )
        refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.loadMore()
        }
        // Load more stays off until a successful page 1 result turns it on.
        refreshLayout.setEnableLoadMore(false)
        recyclerView.adapter = adapter
        // Two spans match the halved imageWidth used for each cell.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds each FeedData to a cell of fixed width. One click listener is created per holder, and
     * it forwards the tapped item to onItemClickListener.
     */
    private class ResWorkAdapter(
        private val itemWidth: Int,
        private val cornerRadius : Int,
        private val onItemClickListener: (FeedData) -> Unit
    ) : ItemViewBinder<FeedData, WorkViewHolder>() {

        override fun onBindViewHolder(holder: WorkViewHolder, item: FeedData) {
            holder.titleView.text = item.title
            // Width and height are set on every bind, because recycled holders may have held an
            // item of a different type.
            holder.itemView.layoutParams.width = holder.itemWidth
            // Type 4 items use a wider aspect ratio than the rest
            val imageHeight = if (item.type == 4) {
                (holder.itemWidth * 232f / 336f).roundToInt()
            } else {
                (holder.itemWidth * 235f / 172f).roundToInt()
            }
            // For a width of 524, type 4 gives 524 * 232 / 336 ≈ 362 and other types give 524 *
            // 235 / 172 ≈ 716.
            holder.itemView.layoutParams.height = imageHeight
            // Glide requests a thumbnail of exactly the cell size, center-crops it, then rounds
            // its corners with the holder's transformation.
            Glide.with(holder.itemView)
                .asBitmap()
                .load(
                    ResourceLoader.thumbnailUrl(
                        item.image ?: "",
                        holder.itemWidth,
                        imageHeight
                    )
                )
                .override(holder.itemWidth, imageHeight)
                .transforms(CenterCrop(), holder.imageTransform)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_loading_error)
                .into(holder.imageView)

            // Types are grouped into movie, photo and video icons, and types not listed get 0.
            holder.typeIconView.setImageResource(
                when (item.type) {
                    2 -> R.drawable.ic_movie
                    51 -> R.drawable.ic_video
                    7, 9, 11 -> R.drawable.ic_photo
                    8, 10, 12 -> R.drawable.ic_video
                    else -> 0
                }
            )
            // The tag must be set on every bind, since the shared click listener reads the item
            // from it.
            holder.itemView.tag = item
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WorkViewHolder {
            val workViewHolder =
                WorkViewHolder(inflater.inflate(R.layout.view_res_work_list_item, parent, false), itemWidth , cornerRadius)
            // The listener is created once per holder and reads the current tag instead of
            // capturing an item, so it stays correct after recycling.
            workViewHolder.itemView.setOnClickListener(
                WorkItemClickListener(
                    this
                )
            )
            return workViewHolder
        }


        private class WorkItemClickListener(private val adapter: ResWorkAdapter) :
            View.OnClickListener {

            override fun onClick(view: View) {
                // The cast relies on onBindViewHolder having stored a FeedData in the tag before
                // any tap.
                val data = view.tag as FeedData
                adapter.onItemClickListener.invoke(data)
            }

        }
    }

    /**
     * Holds the cell width and one RoundedCornersTransformation that is reused across binds.
     * LayoutContainer lets the synthetic view properties resolve against containerView.
     */
    private class WorkViewHolder(override val containerView: View , val itemWidth: Int,  private val cornerRadius: Int) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        val imageTransform = RoundedCornersTransformation(cornerRadius)
    }
}
