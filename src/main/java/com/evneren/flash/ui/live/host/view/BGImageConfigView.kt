/*
 * Shows a panel of background images where the user picks the current background and, when
 * editable, switches into a manager mode to mark user images for removal. The view holds the list
 * (imageList), the chosen url (currentBgImage) and the set of marked images, and pushes them into
 * a private RecyclerView adapter. The adapter reports item taps, remove-icon taps and first
 * displays back through three lambdas. Removal takes two steps: a remove tap only hides the image,
 * the marked images go to onRemoveListener when save is pressed, and entering or leaving manager
 * mode clears the marks.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.model.live.BgImage
import com.evneren.flash.utils.setPaddingTopDp
import com.evneren.flash.widget.SpaceItemDecoration
import kotlinx.android.extensions.LayoutContainer
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.evneren.flash.R
import kotlin.math.roundToInt

class BGImageConfigView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseCachedLayout(context, attrs, defStyleAttr) {

    private lateinit var adapter: BgImageAdapter

    /**
     * Runs before the property initializers written below it, so it must not read those fields
     * directly; the adapter lambdas and click listeners only read them later, after construction
     * has finished.
     */
    init {
        View.inflate(context, R.layout.view_live_bgimage_config_view, this)

        // The select callback stores the url as the selection for every image except the ADD
        // entry, and reports every tap, ADD included, to onSelectListener.
        adapter = BgImageAdapter(context, lightTheme, { view, image ->
            remove(view, image)
        }, { image ->
            onItemShow(image)
        }, {
            if (it != BgImage.ADD) {
                currentBgImage = it.url
            }
            onSelectListener?.invoke(it)
        })

        val bgImageListView = findViewById<RecyclerView>(R.id.bgImageListView)
        bgImageListView.adapter = adapter
        // The item gap is 10dp in pixels, e.g. 10 × 3.0 density = 30px.
        bgImageListView.addItemDecoration(SpaceItemDecoration((resources.displayMetrics.density * 10f).roundToInt(), 0))

        findViewById<TextView>(R.id.buttonManager).setOnClickListener {
            enterManagerMode()
            onManagerClickListener?.onClick(it)
        }

        findViewById<TextView>(R.id.buttonSave).setOnClickListener {
            onSaveClickListener?.onClick(it)
            // With nothing marked, save just leaves manager mode; otherwise the marked images are
            // passed on as a copied list and the view stays in manager mode.
            if (selectedImages.isEmpty()) {
                exitManagerMode()
            } else {
                onRemoveListener?.invoke(it, selectedImages.toList())
            }
        }
        findViewById<ImageView>(R.id.buttonExitManager).setOnClickListener {
            exitManagerMode()
            onBackClickListener?.onClick(it)
        }

        // 初始UI
        findViewById<ImageView>(R.id.buttonExitManager).visibility = View.GONE
        findViewById<TextView>(R.id.buttonSave).visibility = View.GONE
        findViewById<TextView>(R.id.bgImagePanelTitleView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.buttonManager).visibility = View.VISIBLE

        // Only the light theme recolors the title; otherwise the layout's own color stays.
        if (lightTheme) {
            val textColor = ResourcesCompat.getColor(resources, R.color.text_primary, null)
            findViewById<TextView>(R.id.bgImagePanelTitleView).setTextColor(textColor)
        }

        setTabVisible(false)
    }

    var onSelectListener: ((BgImage) -> Unit)? = null
    var onRemoveListener: ((View, List<BgImage>) -> Unit)? = null
    var onShowListener: ((BgImage) -> Unit)? = null
    var onManagerClickListener: View.OnClickListener? = null
    var onSaveClickListener: View.OnClickListener? = null
    var onItemRemoveClickListener: View.OnClickListener? = null
    var onBackClickListener: View.OnClickListener? = null
    var onManagerModeChangeListener: ((Boolean) -> Unit)? = null

    var currentBgImage: String? = null
        set(value) {
            Logger.debug("BGImageConfigView", "currentBgImage:field=$field, value=$value")
            // Only a real change reaches the adapter, so assigning the same url again just logs.
            if (field != value) {
                field = value
                adapter.setCurrentPath(value)
            }
        }

    var imageList: List<BgImage> = emptyList()
        set(value) {
            field = value
            updateAdapter()
            // The first image flagged isNewAdded becomes the selection; if none is flagged, the
            // previous selection is kept even when its url is no longer in the list.
            val finder = value.find { it.isNewAdded }
            if (finder != null) {
                this.currentBgImage = finder.url
            }
        }

    /**
     * Images marked for removal in manager mode; membership uses BgImage equality.
     */
    private val selectedImages: MutableSet<BgImage> = mutableSetOf()

    var editable: Boolean = true
        set(value) {
            // The safe call skips the button if it is not found; editable false also makes both
            // manager-mode switches do nothing.
            field = value
            findViewById<TextView>(R.id.buttonManager)?.apply {
                this.isVisible = value
            }
        }

    /**
     * In manager mode marked images and the ADD entry are hidden, e.g. [ADD, a, b] with a marked
     * shows [b]; a non-editable view always shows the full list.
     */
    private fun updateAdapter() {
        if (!editable) {
            adapter.setItems(imageList)
            return
        }
        if (adapter.managerMode) {
            adapter.setItems(imageList.filter { !selectedImages.contains(it) && it != BgImage.ADD })
        } else {
            adapter.setItems(imageList)
        }
    }

    fun exitManagerMode() {
        if (!editable) {
            return
        }
        // The listener is told before the adapter and buttons change, so it sees the old UI state.
        onManagerModeChangeListener?.invoke(false)
        adapter.managerMode = false
        selectedImages.clear()
        updateAdapter()

        findViewById<ImageView>(R.id.buttonExitManager).visibility = View.GONE
        findViewById<TextView>(R.id.buttonSave).visibility = View.GONE
        findViewById<TextView>(R.id.bgImagePanelTitleView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.buttonManager).visibility = View.VISIBLE

        // The list gets 16dp top padding outside manager mode, against 12dp inside it.
        findViewById<RecyclerView>(R.id.bgImageListView).setPaddingTopDp(16)
    }

    /**
     * Marks the image and rebuilds the filtered list so it disappears at once; nothing is removed
     * from imageList until the caller acts on save.
     */
    private fun remove(view: View, image: BgImage) {
        onItemRemoveClickListener?.onClick(view)
        selectedImages.add(image)
        updateAdapter()
    }

    private fun onItemShow(image: BgImage) {
        onShowListener?.invoke(image)
    }

    /**
     * Mirror of exitManagerMode: clears earlier marks, refilters the list and swaps title and
     * manager button for save and exit.
     */
    private fun enterManagerMode() {
        if (!editable) {
            return
        }
        onManagerModeChangeListener?.invoke(true)
        adapter.managerMode = true
        selectedImages.clear()
        updateAdapter()

        findViewById<TextView>(R.id.buttonManager).visibility = View.GONE
        findViewById<TextView>(R.id.bgImagePanelTitleView).visibility = View.GONE
        findViewById<TextView>(R.id.buttonSave).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.buttonExitManager).visibility = View.VISIBLE

        findViewById<RecyclerView>(R.id.bgImageListView).setPaddingTopDp(12)
    }

    /**
     * Two view types: 1 for the BgImage.ADD entry, shown with the "none" item layout, and 0 for
     * every image.
     */
    private class BgImageAdapter(
        context: Context,
        private val lightTheme: Boolean,
        private val removeListener: (View, BgImage) -> Unit,
        private val showListener: (BgImage) -> Unit,
        private val selectListener: (BgImage) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

        private var currentPath: String? = null

        fun setCurrentPath(path: String?) {
            // A null or empty path (a cleared background) is stored as null, so no item is
            // selected. Any other value keeps only its Uri path part, without scheme, host or query.
            currentPath = if (path.isNullOrEmpty()) {
                null
            } else {
                val parse = Uri.parse(path)
                parse.path
            }
            // Any exception from the refresh is ignored, so a selection change never throws out of
            // this method.
            try {
                notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        var managerMode: Boolean = false

        override fun getItemViewType(position: Int): Int {
            // Compared by identity, so only the very BgImage.ADD instance gets the special item
            // type.
            return if (items[position] === BgImage.ADD) {
                1
            } else {
                0
            }
        }

        override fun onClick(v: View?) {
            // Each clickable view carries its BgImage as tag from onBindViewHolder; untagged views
            // are ignored.
            val image = v?.tag as? BgImage ?: return
            if (v.id == R.id.removeImageView) {
                removeListener.invoke(v, image)
            } else {
                selectListener.invoke(image)
                if (image != BgImage.ADD) {
                    // Updates the highlight here as well, since the outer setter refreshes the
                    // adapter only when the url really changes.
                    setCurrentPath(image.url)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val view = inflater.inflate(R.layout.view_live_theme_list_item_none, parent, false)
                // Both the whole item and its remove icon route clicks to this adapter's onClick,
                // which tells them apart by view id.
                view.setOnClickListener(this)
                return EmptyItemViewHolder(view, lightTheme)
            } else {
                val view = inflater.inflate(R.layout.view_live_bg_image_list_item, parent, false)
                view.setOnClickListener(this)
                view.findViewById<View>(R.id.removeImageView).setOnClickListener(this)
                return BgImageViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * 4dp in pixels, used as the manager-mode top and right image margin; the corner radius
         * below uses the same size.
         */
        private val padding = (context.resources.displayMetrics.density * 4).roundToInt()

        private val cornerTransform =
            RoundedCornersTransformation((context.resources.displayMetrics.density * 4f).roundToInt())

        private var items: List<BgImage> = emptyList()

        fun setItems(items: List<BgImage>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = items[position]
            // The tag is set before the type check, so the ADD item is clickable too.
            holder.itemView.tag = image
            if (holder is BgImageViewHolder) {
                // Because run is inline, the return inside exits onBindViewHolder itself.
                run {
                    // isShown is stored on the BgImage object, so showListener fires once per
                    // object, not on each rebind.
                    if (!image.isShown) {
                        image.isShown = true
                        showListener.invoke(image)
                    }

                    holder.itemView.findViewById<ImageView>(R.id.removeImageView).apply {
                        // The remove icon appears only in manager mode and only for user images.
                        visibility = if (managerMode && image.isUserImage) View.VISIBLE else View.GONE
                        tag = image
                    }

                    val url = image.url
                    // Without a url the error icon is shown, and the selection and margin updates
                    // below are skipped.
                    if (url == null) {
                        val imageView = holder.containerView.findViewById<ImageView>(R.id.imageView)
                        Glide.with(imageView).clear(imageView)
                        imageView.setImageResource(R.drawable.ic_loading_error)
                        return
                    }
                    // The thumbnail is requested at the ImageView's layout size, and Glide is told
                    // to decode at that same size.
                    val imageWidth = holder.containerView.findViewById<ImageView>(R.id.imageView).layoutParams.width
                    val imageHeight = holder.containerView.findViewById<ImageView>(R.id.imageView).layoutParams.height
                    Glide.with(holder.containerView.findViewById<ImageView>(R.id.imageView))
                        .load(
                            
                                url.thumbnailUrl(imageWidth,
                                imageHeight
                            )
                        )
                        .override(imageWidth, imageHeight)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_loading_error)
                        .transform(CenterCrop(), cornerTransform)
                        .into(holder.containerView.findViewById<ImageView>(R.id.imageView))
                    holder.itemView.isSelected = currentPath?.let { url.endsWith(it) } ?: false
                    holder.itemView.tag = image
                    holder.containerView.findViewById<ImageView>(R.id.imageView).layoutParams =
                        (holder.containerView.findViewById<ImageView>(R.id.imageView).layoutParams as ViewGroup.MarginLayoutParams)
                            .apply {
                                // Margins are written on every bind because recycled holders keep
                                // the previous item's values.
                                if (managerMode) {
                                    rightMargin = padding
                                    topMargin = padding
                                } else {
                                    topMargin = 0
                                    rightMargin = 0
                                }
                            }
                }
            } else if (holder is EmptyItemViewHolder) {
                // The ADD item always shows a plus icon and a fixed label, whatever its BgImage
                // fields hold.
                holder.containerView.findViewById<ImageView>(R.id.iconImageView)
                    .setImageResource(R.drawable.ic_item_plus)
                holder.containerView.findViewById<TextView>(R.id.nameTextView).text = "自定义"
            }
        }
    }

    private class BgImageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
