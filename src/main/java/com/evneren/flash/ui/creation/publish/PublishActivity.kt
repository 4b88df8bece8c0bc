/*
 * Lets the user fill in a title, description, zone, activity trace and open flag for a work, shows
 * the work's chosen images or video, and publishes it through PublishViewModel. onCreate loads the
 * intent extras into the view model and observes its LiveData, which drives the media list,
 * progress dialog, publish button, trace row and zone tags. onContentChanged wires the text
 * fields, buttons and list binders once the layout exists, so it relies on viewModel being
 * assigned before setContentView. Back navigation either hands the form state back to the caller
 * or asks the user to confirm.
 */
package com.evneren.flash.ui.creation.publish

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.EventObserver
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.SpaceItemDecoration
import com.evneren.lib.core.utils.ToastUtils
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_publish.*
import kotlinx.android.synthetic.main.view_publish_image_item.*
import java.util.ArrayList
import java.util.Collections

@BiPage(displayEvent = "disp_024", quitEvent = "quit_024")
class PublishActivity : BaseActivity() {
    companion object {
        /**
         * Puts the extras that onCreate and onBackPressed read back; "isFromResSelect" decides
         * which back behaviour applies.
         */
        fun createIntent(context: Context, workId: String, type: Int, isFromResSelect: Boolean): Intent {
            val intent = Intent(context, PublishActivity::class.java)
            intent.putExtra("id", workId)
            intent.putExtra("type", type)
            intent.putExtra("isFromResSelect", isFromResSelect)
            return intent
        }
    }

    lateinit var viewModel: PublishViewModel
    /**
     * Records whether the last trackPage call skipped its event because releaseTypeName was empty;
     * while true, each work-info update calls trackPage again until the name is known and the
     * event fires.
     */
    private var titleEmpty: Boolean = false
    /**
     * Shared by the progress and loading observers, so one dialog shows both visibility and the
     * progress value.
     */
    val progressDialog by lazy {
        ProgressDialog(this, 0)
    }
    private val traceSelectDialog by lazy {
        ActivityTraceSelectDialog(this)
    }
    /**
     * Holds either a boxed 0 (the add cell) followed by the images, or a single VideoData;
     * onContentChanged registers a binder for each of these types.
     */
    private val imageAdapter = MultiTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("id")
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(PublishViewModel::class.java)
        val type = intent.getIntExtra("type", 0)
        viewModel.setWorksId(id)

        // These are the same keys onBackPressed writes into its result, so passing those extras
        // back in restores the form; a missing key becomes "".
        intent.extras?.let {
            viewModel.setTitle(it.getString("title", ""))
            viewModel.setDesc(it.getString("desc", ""))
            viewModel.setZoneId(it.getString("zone", ""))
        }

        BiUtil.setPageValues(this, *arrayOf(type.toString()))
        // setContentView triggers onContentChanged, which uses viewModel, so the view model must
        // be created above this call.
        setContentView(R.layout.activity_publish)

        // If a work has both an image list and video data, the video branch runs second and
        // replaces the items. With three images the items become [0, a, b, c], so adapter
        // positions 1..3 map to imageList indices 0..2, which onMove relies on.
        viewModel.workInfoData.observe(this@PublishActivity, Observer { worksInfo ->
            val imageList = worksInfo.imageList
            if (imageList != null) {
                // the leading 0 is the "add image" cell
                val items = mutableListOf<Any>(0)
                items.addAll(imageList)
                imageAdapter.items = items
                imageAdapter.notifyDataSetChanged()
            }
            val videoData = worksInfo.videoData
            if (videoData != null) {
                // The video list has no add cell, so position 0 is the video itself.
                imageAdapter.items = listOf(videoData)
                imageAdapter.notifyDataSetChanged()
            }
            if (titleEmpty) {
                trackPage()
            }
        })
        viewModel.progress.observe(this@PublishActivity, Observer {
            progressDialog.setProgress(it)
        })
        // The cancel listener is attached only while loading, so cancelling the dialog stops the
        // in-flight work; it is removed before dismiss so a plain dismiss does not trigger it.
        viewModel.loading.observe(this@PublishActivity, Observer {
            if (it) {
                progressDialog.setOnCancelListener(DialogCancelListener())
                progressDialog.show()
            } else {
                progressDialog.setOnCancelListener(null)
                progressDialog.dismiss()
            }
        })
        // Code 1 returns RESULT_OK with feedData under "data" (when present) and finishes; code 2
        // shows the view model's error message; any other value is ignored.
        viewModel.resultEvent.observe(this@PublishActivity, EventObserver {
            when (it) {
                1 -> {
                    val intent = Intent()
                    viewModel.feedData?.let {
                        intent.putExtra("data", it)
                    }
                    ToastUtils.show("发布成功")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                2 -> {
                    ToastUtils.show(viewModel.errorMessage)
                }
            }
        })
        // A disabled button is drawn at 60% alpha and ignores taps.
        viewModel.submitEnabled.observe(this@PublishActivity, Observer {
            publishBtn.alpha = if (it) 1f else 0.6f
            publishBtn.isEnabled = it
        })
        viewModel.traceDescVisibleData.observe(this@PublishActivity, Observer {
            activitySelectLayout.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.traceDescData.observe(this@PublishActivity, Observer {
            activityDescView.text = it
        })
        // A null list is stored as null on the dialog but given to its adapter as an empty list.
        viewModel.traceListData.observe(this@PublishActivity, Observer {
            traceSelectDialog.traces = it
            traceSelectDialog.multiTypeAdapter.items = it ?: emptyList()
            traceSelectDialog.multiTypeAdapter.notifyDataSetChanged()
        })
        viewModel.traceSelectedData.observe(this@PublishActivity, Observer {
            activityDescView.isActivated = it
        })
        viewModel.feedCateData.observe(this@PublishActivity, Observer {
            zoneListLayout.visibility =
                if (it.isEmpty()) View.GONE else View.VISIBLE
            zoneLabelView.visibility =
                if (it.isEmpty()) View.GONE else View.VISIBLE
            bindZones(zones = it)
        })
        // Marks as selected only the tag whose FeedCateData id equals the chosen zone; children
        // hidden by bindZones keep their old tag but stay GONE.
        viewModel.zoneIdsData.observe(this@PublishActivity, Observer { zoneId ->
            zoneListLayout?.forEach {
                val selected = (it.tag as? FeedCateData)?.id == zoneId
                it.isSelected = selected
            }
        })
        // Posted so the keyboard request runs after the view is attached and laid out.
        titleEditView.post {
            ViewUtil.showKeyboard(titleEditView)
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()

        // These limits match the "n/15" and "n/50" counters the watchers below write.
        titleEditView.filters = arrayOf(InputFilter.LengthFilter(15))
        descEditView.filters = arrayOf(InputFilter.LengthFilter(50))

        // Each edit pushes the full text to the view model and updates the counter, e.g. four
        // characters show "4/15".
        titleEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                viewModel.setTitle(s.toString())
                titleCountView.text = "${s.length}/15"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        descEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                viewModel.setDesc(s.toString())
                descCountView.text = "${s.length}/50"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // Set after the watchers are added, so these calls fire them and bring the counters and
        // view model in line with the restored form.
        titleEditView.setText(viewModel.releaseWorkForm.title)
        descEditView.setText(viewModel.releaseWorkForm.desc)
        // isOpen is stored as 1 or 0 and mirrored by the view's activated state.
        openCheckView.isActivated = viewModel.releaseWorkForm.isOpen == 1
        openCheckView.setOnClickListener { view ->
            view.isActivated = !view.isActivated
            viewModel.releaseWorkForm.isOpen = if (view.isActivated) 1 else 0
            BiRules.trackEvent(
                "click,release,copyright,460",
                viewModel.releaseTypeName,
                if (view.isActivated) "yes" else "no"
            )
        }
        publishBtn.setOnClickListener {
            viewModel.publish()
            BiRules.trackEvent(
                "click,release,publish,460",
                viewModel.releaseTypeName
            )
        }
        // Before showing the dialog, the current selection is pushed into both the dialog and its
        // binder and the list is redrawn, so the dialog reflects what the view model holds.
        activitySelectLayout.setOnClickListener { view ->
            traceSelectDialog.selectedTrace = viewModel.selectedTrace
            traceSelectDialog.traceBinder?.selectedTrace = viewModel.selectedTrace
            traceSelectDialog.multiTypeAdapter.notifyDataSetChanged()
            // A null trace or an empty traceId means no trace: the row falls back to
            // selectedTraceDesc or "" and is not activated; otherwise it shows the trace title and
            // is activated.
            traceSelectDialog.onTraceSelected = { _, traceInfo ->
                viewModel.selectedTrace = traceInfo
                if (traceInfo?.traceId.isNullOrEmpty()) {
                    viewModel.traceDescData.value = viewModel.selectedTraceDesc ?: ""
                    viewModel.traceSelectedData.value = false
                } else {
                    viewModel.traceSelectedData.value = true
                    viewModel.traceDescData.value = traceInfo?.title
                }
                traceSelectDialog.dismiss()
                BiUtil.trackClick(
                    eventName = "popclick_047",
                    view = view,
                    popId = "trace_select_dialog",
                    value = arrayOf(traceInfo.traceId, viewModel.releaseType)
                )
            }
            traceSelectDialog.onViewClick = {
                BiUtil.trackClick(
                    eventName = "popclick_046",
                    view = it,
                    popId = "trace_select_dialog",
                    value = arrayOf(viewModel.releaseType)
                )
            }
            traceSelectDialog.show()
            BiUtil.trackClick(
                eventName = "click_034",
                view = view,
                pageObj = this,
                value = arrayOf(viewModel.releaseType)
            )
            BiUtil.trackShowOrPopDisplay(
                eventName = "popdisplay_015",
                pageObj = this,
                itemId = "trace_select_dialog",
                value = *arrayOf(viewModel.releaseType)
            )
        }

        // Screen density converts dp to pixels, e.g. density 3 gives a 30px item gap and 12px
        // image corners.
        val pixels = resources.displayMetrics.density
        // Registered with the boxed Integer class because the list holds a boxed 0; tapping the
        // add cell runs the same flow as the back button.
        imageAdapter.register(Int::class.javaObjectType, AddImageAdapter(View.OnClickListener {
            onBackPressed()
        }))
        imageAdapter.register(
            ImageData::class.java, ImageItemAdapter(
                pixels,
                onClickListener = { _, data ->
                    openImagePreview(data)
                })
        )
        imageAdapter.register(
            VideoData::class.java, VideoItemAdapter(
                pixels,
                onClickListener = { _, data ->
                    openVideoPreview(data)
                })
        )
        selectionRecyclerView.adapter = imageAdapter
        selectionRecyclerView.addItemDecoration(SpaceItemDecoration((10f * pixels).toInt(), 0))

        // Drag reordering is set up only for release type 11.
        if (viewModel.releaseType == 11) {
            val callback = object : ItemTouchHelper.Callback() {
                override fun isLongPressDragEnabled(): Boolean {
                    return super.isLongPressDragEnabled()
                }

                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Only ImageViewHolder cells can be dragged in any direction and none can be
                    // swiped; videos also use ImageViewHolder, so a video cell gets the same
                    // flags.
                    return if (viewHolder is ImageViewHolder) {
                        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                    } else {
                        0
                    }
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Keeps the adapter list and the view model's imageList in the same order,
                    // using adapter index minus one. Dragging from 2 to 1 swaps adapter items 2
                    // and 1 and imageList items 1 and 0; any move involving the add cell at
                    // position 0 is refused.
                    val fromIndex = viewHolder.adapterPosition
                    val toIndex = target.adapterPosition
                    // position 0 is the "add image" cell and cannot be moved
                    if (fromIndex > 0 && toIndex > 0) {
                        // Needs a mutable list; the image branch of the work-info observer assigns
                        // one.
                        Collections.swap(imageAdapter.items, fromIndex, toIndex)
                        imageAdapter.notifyItemMoved(fromIndex, toIndex)
                        viewModel.workInfoData.value?.imageList?.let {
                            Collections.swap(it, fromIndex - 1, toIndex - 1)
                        }
                        return true
                    }
                    return false
                }

                // Swipe flags are 0, so this is never triggered.
                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    direction: Int
                ) {
                }
            }
            ItemTouchHelper(callback).attachToRecyclerView(selectionRecyclerView)
        }
    }

    /**
     * When opened from resource selection, returns RESULT_CANCELED with the original extras plus
     * the current title, desc and zone, so the caller can reopen with them. Otherwise a
     * three-choice dialog appears: the ok choice tracks "edit" and goes back normally, the nature
     * choice tracks "exit", returns RESULT_OK and finishes, and cancel stays on the page.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("isFromResSelect", false)) {
            val result = Intent()
            result.putExtras(intent)
            result.putExtra("title", viewModel.releaseWorkForm.title)
            result.putExtra("desc", viewModel.releaseWorkForm.desc)
            result.putExtra("zone", viewModel.zoneIds)
            setResult(Activity.RESULT_CANCELED, result)
            super.onBackPressed()
            return
        }
        FlashAlertDialog.showDialog(
            context = this,
            msg = "要返回编辑吗？",
            ok = "返回编辑",
            onOk = {
                BiRules.trackEvent("click,release,return,460", viewModel.releaseTypeName, "edit")
                super.onBackPressed()
            },
            nature = "直接退出",
            onNature = {
                BiRules.trackEvent("click,release,return,460", viewModel.releaseTypeName, "exit")
                setResult(Activity.RESULT_OK)
                finish()
            },
            cancel = "取消"
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads the view model each time the page comes to the front, including after returning
        // from preview.
        viewModel.refresh()
    }

    override fun trackPage() {
        // If the name is not yet known the event is skipped, and titleEmpty makes the work-info
        // observer retry.
        titleEmpty = viewModel.releaseTypeName.isEmpty()
        if (!titleEmpty) BiRules.trackEvent("show,release,,460")
    }

    /**
     * The tag carries the zone for itemClickListener and the zone observer; the view is made
     * visible again in case bindZones hid it before.
     */
    private fun bindZoneTag(view: View, data: FeedCateData) {
        view.tag = data
        view.setOnClickListener(itemClickListener)
        val textView: TextView = view.findViewById(R.id.tagTextView)
        textView.text = data.title
        view.isSelected = data.id == viewModel.zoneIds
        view.visibility = View.VISIBLE
    }

    /**
     * Reuses existing tag views, inflates only the missing ones and hides any extras. With 5
     * children and 3 zones, children 0..2 are rebound and 3..4 hidden; with 2 children and 4
     * zones, 0..1 are rebound and 2..3 inflated and added.
     */
    private fun bindZones(zones: List<FeedCateData>) {
        val inflater = LayoutInflater.from(this)
        val container: FlexboxLayout = zoneListLayout
        // reuse existing tag views, inflate missing ones, hide the rest
        for (i in 0 until minOf(container.childCount, zones.size)) {
            val child: View = container.getChildAt(i)
            bindZoneTag(view = child, data = zones[i])
        }
        for (i in minOf(container.childCount, zones.size) until zones.size) {
            val child = inflater.inflate(R.layout.view_user_tag, container, false)
            bindZoneTag(view = child, data = zones[i])
            container.addView(child)
        }
        for (i in zones.size until container.childCount) {
            val child: View = container.getChildAt(i)
            child.visibility = View.GONE
        }
    }

    /**
     * Disposes the view model's pending work when the user cancels the loading dialog. A disposed
     * CompositeDisposable disposes anything added to it later, so a fresh one replaces it for
     * future requests.
     */
    private inner class DialogCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            val viewModel = viewModel
            viewModel.disposables.dispose()
            viewModel.disposables = CompositeDisposable()
        }
    }

    /**
     * Selects the zone stored in the tapped tag's data; a tag that is not FeedCateData passes null
     * as the zone id.
     */
    private val itemClickListener = View.OnClickListener {
        val data = it.tag as? FeedCateData
        viewModel.setZoneId(data?.id)
        BiUtil.trackClick(
            eventName = "click_074",
            view = it,
            pageObj = this,
            value = arrayOf(viewModel.releaseType, data?.id)
        )
    }

    /**
     * Does nothing if there is no work info or image list. The list is copied into an ArrayList
     * for the parcelable extra, and the index comes from indexOf, so equal duplicates map to the
     * first match and a missing item gives -1.
     */
    private fun openImagePreview(data: ImageData) {
        viewModel.workInfoData.value?.let { worksInfo ->
            worksInfo.imageList?.let { imageList ->
                val images = ArrayList(imageList)
                val selectedIndex = imageList.indexOf(data)
                AppRouter.startActivityAnimated(
                    context = this,
                    intent = Intent().setClassName(this, "com.evneren.flash.ui.creation.publish.PreviewActivity").apply {
                        putParcelableArrayListExtra("images", images)
                        putExtra("position", selectedIndex)
                    },
                    enter = R.anim.bottom_in
                )
            }
        }
    }

    /**
     * Sends the single VideoData under "video" to the same preview screen used for images.
     */
    private fun openVideoPreview(data: VideoData) {
        AppRouter.startActivityAnimated(
            context = this,
            intent = Intent().setClassName(this, "com.evneren.flash.ui.creation.publish.PreviewActivity").apply {
                putExtra("video", data)
            },
            enter = R.anim.bottom_in
        )
    }

    /**
     * The bound item is stored in the view tag and read back on click, so a recycled holder always
     * reports its current item. Corners are 4dp, converted with the given density.
     */
    class ImageItemAdapter(
        private val density: Float,
        private val onClickListener: (View, ImageData) -> Unit
    ) : ItemViewBinder<ImageData, ImageViewHolder>() {
        private val cornerRadius = (density * 4f).toInt()

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): ImageViewHolder {
            val view = inflater.inflate(R.layout.view_publish_image_item, parent, false)
            val holder = ImageViewHolder(view)
            holder.itemView.setOnClickListener {
                val data = it.tag as ImageData
                onClickListener(it, data)
            }
            return holder
        }

        override fun onBindViewHolder(
            holder: ImageViewHolder,
            item: ImageData
        ) {
            val view = holder.itemView
            view.tag = item
            // Glide's single-size override asks for a square of the cell's layout width, which is
            // then center-cropped and given rounded corners.
            Glide.with(view.context)
                .load(item.url)
                .override(view.layoutParams.width)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(cornerRadius)
                )
                .into(holder.imageView)
        }
    }

    /**
     * Shares the image cell layout and holder with ImageItemAdapter and draws the thumbnail from
     * the video's url.
     */
    class VideoItemAdapter(
        private val density: Float,
        private val onClickListener: (View, VideoData) -> Unit
    ) : ItemViewBinder<VideoData, ImageViewHolder>() {
        private val cornerRadius = (density * 4f).toInt()

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): ImageViewHolder {
            val view = inflater.inflate(R.layout.view_publish_image_item, parent, false)
            val holder = ImageViewHolder(view)
            holder.itemView.setOnClickListener {
                val data = it.tag as VideoData
                onClickListener(it, data)
            }
            return holder
        }

        override fun onBindViewHolder(
            holder: ImageViewHolder,
            item: VideoData
        ) {
            val view = holder.itemView
            view.tag = item
            Glide.with(view.context)
                .load(item.url)
                .override(view.layoutParams.width)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(cornerRadius)
                )
                .into(holder.imageView)
        }
    }

    /**
     * Uses no per-item data: the Int value is ignored and every add cell runs the same click
     * listener.
     */
    class AddImageAdapter(
        private val onClickListener: View.OnClickListener
    ) : ItemViewBinder<Int, AddImageViewHolder>() {
        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): AddImageViewHolder {
            val view = inflater.inflate(R.layout.view_publish_add_image, parent, false)
            val holder = AddImageViewHolder(view)
            holder.itemView.setOnClickListener(onClickListener)
            return holder
        }

        override fun onBindViewHolder(
            holder: AddImageViewHolder,
            item: Int
        ) {
        }
    }

    /**
     * LayoutContainer lets synthetic view properties on the holder look up views inside
     * containerView.
     */
    class AddImageViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Also used for video cells, which is why the drag callback's holder check lets video cells
     * through.
     */
    class ImageViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
