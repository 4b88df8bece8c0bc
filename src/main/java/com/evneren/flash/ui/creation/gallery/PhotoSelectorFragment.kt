/*
 * Lets the user pick photos or videos from the device gallery, browse albums, preview one item
 * full-screen and confirm a selection. Its state lives in a GalleryViewModel scoped to the host
 * activity, so album, filter and selection are shared across fragments of that activity. onAttach
 * feeds the arguments into it, and onViewCreated binds three lists (media grid, album dropdown,
 * selected strip) to its LiveData. Taps go through the Listener, which can veto a select, deselect
 * or preview, and then into the view model, whose selection LiveData redraws the grid, the strip
 * and the counter. The preview is a view added to the activity window, so the lifecycle callbacks
 * pause, resume and remove it.
 */
package com.evneren.flash.ui.creation.gallery

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.Logger
import cn.almenex.common.widget.photoview.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evneren.flash.R
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.SpaceItemDecoration
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.widget.PLVideoTextureView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import me.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.Collections
import kotlin.math.roundToInt

class PhotoSelectorFragment : ViewModelSupportFragment() {
    lateinit var viewModel: GalleryViewModel
    /**
     * Host callbacks. An explicitly set listener wins over parentListener. onItemSelect and
     * onItemUnselect return true by default, and a false answer stops the action that asked.
     */
    interface Listener {
        fun onClose(fragment: PhotoSelectorFragment)
        fun onConfirm(fragment: PhotoSelectorFragment, selection: ArrayList<Gallery.MediaItem>)
        fun onAlbumSelected(fragment: PhotoSelectorFragment, album: Gallery.Album) {}
        fun onItemSelect(fragment: PhotoSelectorFragment, mediaItem: Gallery.MediaItem): Boolean {
            return true
        }
        fun onItemUnselect(fragment: PhotoSelectorFragment, mediaItem: Gallery.MediaItem): Boolean {
            return true
        }
    }
    var listener: Listener? = null
    /**
     * Taken from the attaching context in onAttach only when no listener is set, and cleared again
     * in onDetach.
     */
    private var parentListener: Listener? = null
    companion object {
        fun newInstance(
            type: String?,
            selectionCount: Int,
            filterParam: GalleryFilterParam
        ): PhotoSelectorFragment {
            val fragment = PhotoSelectorFragment()
            val args = Bundle()
            if (type != null) {
                args.putString("type", type)
            }
            args.putInt("selectionCount", selectionCount)
            args.putParcelable("filter", filterParam)
            fragment.arguments = args
            return fragment
        }
    }
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model comes from the activity's store, so every fragment of the same activity
        // gets this instance with its scan, albums and selection.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(GalleryViewModel::class.java)
        val args = arguments
        if (args != null) {
            viewModel.maxSelectCount = args.getInt("selectionCount", 1)
            val filterParam: GalleryFilterParam? = args.getParcelable("filter")
            // Rescans only when the filter really changed, so reattaching with the same arguments
            // keeps the loaded data.
            if (viewModel.filter != filterParam) {
                viewModel.filter = filterParam
                viewModel.requestScan(false)
            }
            val newType: String = args.getString("type", "*/*") ?: "*/*"
            // Likewise, albums reload only for a new MIME type.
            if (viewModel.mimeType != newType) {
                viewModel.mimeType = newType
                viewModel.loadAlbums()
            }
            tabType =
                if (viewModel.mimeType.contains("image")) "photo_tab" else "video_tab"
        }
        if (parentListener == null && listener == null) {
            parentListener = context as? Listener
        }
    }
    public override fun onDetach() {
        parentListener = null
        super.onDetach()
    }
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_galley, container, false)
    }

    /**
     * Paths of the selected items. The same set is passed to PhotoSelectorAdapter and the
     * selection observer refills it in place without replacing it, so the reference the adapter
     * holds stays current.
     */
    private val selectedIds = mutableSetOf<String>()
    private var currentItem: Gallery.MediaItem? = null
    /**
     * Built lazily by showPreview and then reused. It sits in the activity's decor view rather
     * than in this fragment's layout.
     */
    private var previewView: GalleryPreviewView? = null
    private var tabType: String = ""

    /**
     * A tap on a grid item opens the preview, throttled against fast repeat taps. The listener's
     * onItemUnselect answer decides whether the preview opens at all.
     */
    private val itemClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (!ClickThrottle.instance.isWithinInterval()) {
                val item = v.tag as Gallery.MediaItem
                var listener: Listener? = listener
                if (listener == null) {
                    listener = parentListener
                }
                if (listener != null) {
                    if (!listener.onItemUnselect(this@PhotoSelectorFragment, item)) {
                        return
                    }
                }
                currentItem = item
                showPreview(item)
            }
        }
    }
    /**
     * A tap on a grid item's select control toggles it through toggleItem, throttled the same way.
     */
    private val itemSelectListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!ClickThrottle.instance.isWithinInterval()) {
                    val item = v.tag as Gallery.MediaItem
                    toggleItem(this@PhotoSelectorFragment, item)
                }
            }
        }
    private val albumSelectListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                val album = v.tag as Gallery.Album
                viewModel.setAlbum(album)
                // onAlbumSelected returns Unit, so when listener is set the right side of the
                // elvis never runs. parentListener is told only when listener is null.
                listener?.onAlbumSelected(this@PhotoSelectorFragment, album)
                    ?: parentListener?.onAlbumSelected(this@PhotoSelectorFragment, album)
                hideAlbumList()
            }
        }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scale = resources.displayMetrics.density
        // Four columns with three 4dp gaps. On a 1080 px wide screen at density 3, (1080 - 36) / 4
        // = 261 px per cell.
        val imageSize = ((resources.displayMetrics.widthPixels.toFloat() - 3f * 4f * scale) / 4f).roundToInt()
        val mediaAdapter = MultiTypeAdapter()
        val mediaTypeAdapter = PhotoSelectorAdapter(imageSize, selectedIds, itemClickListener, itemSelectListener)
        mediaAdapter.register(Gallery.MediaItem::class.java, mediaTypeAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mediaAdapter
        val itemDecoration = SpaceItemDecoration((4f * scale).toInt(), (4f * scale).toInt())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        val albumListAdapter = MultiTypeAdapter()
        val albumTypeAdapter = GalleryAlbumAdapter(scale, albumSelectListener)
        albumListAdapter.register(Gallery.Album::class.java, albumTypeAdapter)
        requireView().findViewById<RecyclerView>(R.id.albumListView).adapter = albumListAdapter
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val divider = ResourcesCompat.getDrawable(resources, R.drawable.divider, null)!!
        dividerItemDecoration.setDrawable(divider)
        requireView().findViewById<RecyclerView>(R.id.albumListView).addItemDecoration(dividerItemDecoration)
        val selectionAdapter = MultiTypeAdapter()
        // Removing an item from the selected strip deselects it in the view model. The strip
        // itself redraws when selectedPhotosLiveData fires.
        selectionAdapter.register(
            Gallery.MediaItem::class.java, SelectionAdapter(scale) {
                viewModel.deselectPhoto(it)
                BiRules.trackEvent("click,theme_album_pop,photo_dele,402", tabType)
            }
        )
        requireView().findViewById<RecyclerView>(R.id.selectionRecyclerView).adapter = selectionAdapter
        val selectionSpaceItemDecoration = SpaceItemDecoration((10f * scale).toInt(), 0)
        requireView().findViewById<RecyclerView>(R.id.selectionRecyclerView).addItemDecoration(selectionSpaceItemDecoration)
        // Drag to reorder the selected items
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            // Long-press drag check
            override fun isLongPressDragEnabled(): Boolean {
                // ItemTouchHelper queries this on a long press, so the reorder event is logged on
                // each query and not only after a finished move.
                Logger.info("PhotoSelectorFragment", "isLongPressDragEnabled")
                BiRules.trackEvent("click,theme_album_pop,photo_order,402", tabType)
                return super.isLongPressDragEnabled()
            }

            // Swipe: nothing to do
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Move
            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
            ): Boolean {
                // Positions come from the adapter. Any pending selectDisposable job is cancelled
                // before the view model's list is swapped in place, so confirmSelection later
                // reports the new order.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                selectionAdapter.notifyItemMoved(fromPosition, toPosition)
                viewModel.selectDisposable?.dispose()
                Collections.swap(viewModel.selectedPhotos, fromPosition, toPosition)
                return true
            }
        })
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.selectionRecyclerView))
        // Pull to refresh asks the view model to reload. The spinner is stopped by the
        // albumPhotosLiveData observer when the new list arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            public override fun onRefresh(it: RefreshLayout) {
                viewModel.refresh()
            }
        })
        // The album title toggles the dropdown, and the event is logged only when it opens.
        requireView().findViewById<TextView>(R.id.albumNameView).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.albumListLayout).visibility == View.VISIBLE) {
                hideAlbumList()
                return@setOnClickListener
            }
            showAlbumList()
            BiRules.trackEvent("click,theme_album_pop,album_name,402", tabType)
        }
        requireView()
            .findViewById<TextView>(R.id.btnDone)
            .setOnClickListener {
                confirmSelection()
                BiRules.trackEvent("click,theme_album_pop,photo_next,402", tabType)
            }
        // Close goes to listener, or else to parentListener. With neither set, the tap does
        // nothing.
        requireView().findViewById<ImageView>(R.id.albumCloseBtn).setOnClickListener {
            var listener: Listener? = this@PhotoSelectorFragment.listener
            if (listener == null) {
                listener = parentListener
            }
            if (listener != null) {
                listener.onClose(this@PhotoSelectorFragment)
            }
        }
        // Both state observers use setState(0) to clear the loading or empty display.
        viewModel.loadingLiveData.observe(
            viewLifecycleOwner,
            Observer<Boolean> { `is` ->
                if (`is`) {
                    requireView().findViewById<GlobalStateView>(R.id.galleryStateView).showLoading()
                } else {
                    requireView().findViewById<GlobalStateView>(R.id.galleryStateView).setState(0)
                }
            })
        // Each new list for the current album replaces the grid items and ends any pull-to-refresh
        // in progress.
        viewModel.albumPhotosLiveData.observe(viewLifecycleOwner, Observer<List<Any>> { list ->
            mediaAdapter.items = list
            mediaAdapter.notifyDataSetChanged()
            view?.findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout)?.finishRefresh(true)
        })
        // The album map's values become the dropdown rows, in the map's iteration order.
        viewModel.albumsLiveData.observe(viewLifecycleOwner, Observer<Map<String, Gallery.Album>> { map
            ->
            albumListAdapter.items = ArrayList(map.values)
            albumListAdapter.notifyDataSetChanged()
        })
        viewModel.emptyLiveData.observe(
            viewLifecycleOwner,
            Observer<Boolean> { `is` ->
                if (`is`) {
                    requireView().findViewById<GlobalStateView>(R.id.galleryStateView).showError(message = "没有照片或视频")
                } else {
                    requireView().findViewById<GlobalStateView>(R.id.galleryStateView).setState(0)
                }
            })
        // A new title also marks the chosen album in the album list.
        viewModel.titleLiveData.observe(viewLifecycleOwner, Observer<String> { title ->
            requireView().findViewById<TextView>(R.id.albumNameView).text = title
            albumTypeAdapter.selectAlbum(viewModel.selectedAlbum)
        })
        viewModel.selectedPhotosLiveData.observe(viewLifecycleOwner, Observer<List<Gallery.MediaItem>> {
            selection ->
            isPreviewShowing()
            // Single-select mode confirms the first pick at once. confirmSelection hands over a
            // copy, so clearing selectedPhotos afterwards leaves the listener's list intact.
            // Posting the empty list runs this observer again, and that pass takes the else
            // branch, clears the ids and hides the bar.
            if (viewModel.maxSelectCount == 1 && selection.size == 1) {
                confirmSelection()
                viewModel.selectDisposable?.dispose()
                viewModel.selectedPhotos.clear()
                viewModel.selectedPhotosLiveData.postValue(viewModel.selectedPhotos)
            } else {
                // Grid marks follow the paths in selectedIds, so items are matched by path.
                selectedIds.clear()
                selectedIds.addAll(selection.map { it.path })
                mediaAdapter.notifyDataSetChanged()
                selectionAdapter.items = selection
                selectionAdapter.notifyDataSetChanged()
                // The bar stays hidden whenever nothing is picked, and also when maxSelectCount is
                // 1 or less.
                if (selection.isEmpty() || viewModel.maxSelectCount <= 1) {
                    hideSelectionBar()
                } else {
                    showSelectionBar()
                }
                // The counter reads like "2/9". When maxSelectCount is 0 or less, it is left
                // untouched.
                if (viewModel.maxSelectCount > 0) {
                    requireView().findViewById<TextView>(R.id.selectCountView).text = "${selection.size}/${viewModel.maxSelectCount}"
                }
            }
        })
    }

    /**
     * Shows the layout first and then fades the list in from alpha 0 over 200 ms. isSelected on
     * the title mirrors whether the list is open.
     */
    private fun showAlbumList() {
        requireView().findViewById<LinearLayout>(R.id.albumListLayout).visibility = View.VISIBLE
        val albumView = requireView().findViewById<RecyclerView>(R.id.albumListView)
        albumView.alpha = 0f
        requireView().findViewById<RecyclerView>(R.id.albumListView)
            .animate()
            .alpha(1f)
            .setDuration(200)
            .start()
        requireView().findViewById<TextView>(R.id.albumNameView).isSelected = true
    }

    private fun hideAlbumList() {
        requireView().findViewById<TextView>(R.id.albumNameView).isSelected = false
        requireView().findViewById<RecyclerView>(R.id.albumListView)
            .animate()
            .alpha(0f)
            .withEndAction {
                // Hiding waits for the fade to end. view?. is used because the fragment's view may
                // already be gone when the 200 ms end action runs.
                view?.findViewById<LinearLayout>(R.id.albumListLayout)?.let { it.isVisible = false }
            }
            .setDuration(200)
            .start()
    }

    /**
     * Reverses showSelectionBar. It drops the grid's bottom padding, clears isActivated so the bar
     * can be shown again, slides the bar down by its own height and then sets it GONE. It runs
     * even when the bar is already hidden.
     */
    private fun hideSelectionBar() {
        requireView().findViewById<TextView>(R.id.btnDone).visibility = View.GONE
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.setPadding(0, 0, 0, 0)
        val sectionLayout = requireView().findViewById<RelativeLayout>(R.id.sectionLayout)
        if (sectionLayout != null) {
            sectionLayout.isActivated = false
            sectionLayout.animate().translationY(requireView().findViewById<RelativeLayout>(R.id.sectionLayout).height.toFloat())
                .setDuration(200).withEndAction {
                    sectionLayout.visibility = View.GONE
                }.start()
        }
    }

    /**
     * isActivated marks the bar as shown, so repeated selection updates don't restart the
     * slide-in.
     */
    private fun showSelectionBar() {
        if (!requireView().findViewById<RelativeLayout>(R.id.sectionLayout).isActivated) {
            requireView().findViewById<RelativeLayout>(R.id.sectionLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.sectionLayout).isActivated = true
            requireView().findViewById<TextView>(R.id.btnDone).visibility = View.VISIBLE
            // Starts one full layoutParams height below its place, then slides up to 0.
            requireView().findViewById<RelativeLayout>(R.id.sectionLayout).translationY = requireView().findViewById<RelativeLayout>(R.id.sectionLayout).layoutParams.height.toFloat()
            requireView().findViewById<RelativeLayout>(R.id.sectionLayout).animate().translationY(0f).setDuration(200).withEndAction {
                // After the slide, the grid gets bottom padding equal to the bar height minus the
                // bottom_mask height, so its last rows can scroll clear of the bar.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, 0, 0,
                    requireView().findViewById<RelativeLayout>(R.id.sectionLayout).height - requireView().findViewById<View>(R.id.bottom_mask).height)
            }.start()
        }
    }

    /**
     * Sends a copy of the current selection to listener, or else to parentListener. With neither
     * set, nothing happens and the selection stays.
     */
    private fun confirmSelection() {
        val listener = listener ?: parentListener
        if (listener != null) {
            viewModel.selectedPhotos.let { selection ->
                listener.onConfirm(this@PhotoSelectorFragment, ArrayList(selection))
            }
        }
    }

    // Asks the preview, if any, to hide itself and reports its answer
    private fun isPreviewShowing(): Boolean {
        return previewView?.hidePreview() ?: false
    }

    /**
     * Builds the preview once, then for each item resets and refills it. Video items play in a
     * player made on first use, images load through Glide, and the view fades in.
     */
    private fun showPreview(item: Gallery.MediaItem) {
        if (previewView == null) {
            val preview = GalleryPreviewView(requireContext()).apply {
                this.tabType = this@PhotoSelectorFragment.tabType
                // Checking or unchecking in the preview asks onItemSelect first, in both
                // directions. A false answer leaves the preview open and the selection unchanged.
                this.onCheckChangeListener = setOnCheckChangeListener@{ mediaItem, isChecked ->
                    var listener: Listener? = this@PhotoSelectorFragment.listener
                    if (listener == null) {
                        listener = parentListener
                    }
                    if (listener != null) {
                        if (!listener.onItemSelect(this@PhotoSelectorFragment, mediaItem)) {
                            return@setOnCheckChangeListener
                        }
                    }

                    if (isChecked) {
                        viewModel.selectPhoto(mediaItem)
                    } else {
                        viewModel.deselectPhoto(mediaItem)
                    }
                    BiRules.trackEvent("click,preview,choice,402", tabType)
                    hidePreview()
                }
            }
            // Added full-screen to the activity's decor view, so it covers the whole window
            // outside this fragment's own layout.
            activity?.window?.decorView?.let { it as? ViewGroup }
                ?.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            previewView = preview
        }
        previewView?.apply preview@{
            val isChosen = viewModel.isSelected(item)
            // If the preview has no parent, it is added again full-screen (-1 is MATCH_PARENT).
            if (parent == null) {
                ((context as Activity).window.decorView as ViewGroup)
                    .addView(this, -1, -1)
            }
            previewItem = item
            val url = item.path
            isVideoPrepared = true
            findViewById<TextView>(R.id.selectBtn).isSelected = isChosen
            val screenWidth = resources.displayMetrics.widthPixels
            // Clears the previous item's image before the new item is shown.
            findViewById<PhotoView>(R.id.previewImageView).setImageResource(0)
            if (item.mime.startsWith("video")) {
                // The player is made once and stored on the preview. Inserting it at index 0
                // places it beneath the preview's other children.
                val videoView = videoView ?: PLVideoTextureView(context).apply {
                    this@preview.videoView = this
                    setLooping(true)
                    setDisplayAspectRatio(1)
                    val avOptions = AVOptions().apply {
                        setInteger("mediacodec", 2)
                        setInteger("accurate-seek", 1)
                        setInteger("log-level", 4)
                    }
                    setAVOptions(avOptions)
                    this@preview.addView(this, 0, FrameLayout.LayoutParams(-1, -1).apply {
                        gravity = Gravity.CENTER
                    })
                }
                isPlaying = true
                videoView.visibility = View.VISIBLE
                videoView.setVideoPath(url)
                // Counter-rotates by the item's rotation: 90 gives 270, and 0 gives 360 % 360 = 0.
                videoView.setDisplayOrientation((360 - item.rotation) % 360)
                videoView.start()
            } else {
                videoView?.let { it.isVisible = false }
                findViewById<PhotoView>(R.id.previewImageView).visibility = View.VISIBLE
                findViewById<PhotoView>(R.id.previewImageView).setOnClickListener { hidePreview() }
                // Both the memory and disk caches are skipped, so each preview loads the file at
                // item.path afresh.
                Glide.with(this@preview)
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(findViewById<PhotoView>(R.id.previewImageView))
            }
            visibility = View.VISIBLE
            alpha = 0f
            animate().alpha(1f).start()
            showNextButton = item.mime.startsWith("video")
        }
        BiRules.trackEvent("show,preview,,402", tabType)
    }

    /**
     * The fragment argument is what onItemSelect receives. The listener's veto covers both
     * directions, and isSelected then decides between deselect and select.
     */
    private fun toggleItem(
        fragment: PhotoSelectorFragment,
        item: Gallery.MediaItem
    ) {
        var listener: Listener? = listener
        if (listener == null) {
            listener = parentListener
        }
        if (listener != null) {
            if (!listener.onItemSelect(fragment, item)) {
                return
            }
        }
        if (viewModel.isSelected(item)) {
            viewModel.deselectPhoto(item)
        } else {
            viewModel.selectPhoto(item)
        }
    }

    /**
     * Playback resumes only when isPlaying is set. isVideoPrepared is set back to true either way.
     */
    public override fun onResume() {
        super.onResume()
        this.previewView?.let {
            it.isVideoPrepared = true
            if (it.isPlaying) {
                it.videoView?.start()
            }
        }
    }

    /**
     * Mirrors onResume: it marks the player not ready and pauses a playing video. isPlaying is
     * left as it is here, so onResume can restart it.
     */
    public override fun onPause() {
        super.onPause()
        this.previewView?.let {
            it.isVideoPrepared = false
            if (it.isPlaying) {
                it.videoView?.pause()
            }
        }
    }

    /**
     * The preview lives in the activity's window, not in this fragment's view tree, so it must be
     * stopped and removed by hand before the view goes away. Clearing the field makes the next
     * showPreview build a new one.
     */
    public override fun onDestroyView() {
        previewView?.let {
            it.videoView?.stopPlayback()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        previewView = null
        super.onDestroyView()
    }

    /**
     * Back closes an open preview first, then the album list. Returning false lets the caller
     * handle back itself.
     */
    public override fun onBackPressed(): Boolean {
        return if (isPreviewShowing()) {
            BiRules.trackEvent("click,preview,return,402", tabType)
            true
        } else if (requireView().findViewById<LinearLayout>(R.id.albumListLayout).visibility == View.VISIBLE) {
            hideAlbumList()
            true
        } else {
            false
        }
    }
}
