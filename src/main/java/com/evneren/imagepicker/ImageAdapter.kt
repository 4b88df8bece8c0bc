/*
 * Backs an image grid that can show a camera cell at position 0, which shifts image n to position
 * n+1. The selected set holds the chosen images; selectByPaths fills it from paths, and getView
 * uses it to draw each cell's check icon and mask. Image cells reuse a ViewHolder kept in the view
 * tag, while camera cells are inflated fresh each time with a null tag. Thumbnails load only while
 * thumbSize is positive.
 */
package com.evneren.imagepicker

import com.evneren.flash.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView

class ImageAdapter(private val context: Context, private val images: List<Image>?, private val imageConfig: ImageSelectorConfig) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var showCamera = true
    private var showCheckbox = true
    /**
     * Membership uses Image's data-class equality on path, name and time, so label does not affect
     * it.
     */
    val selected = HashSet<Image>()

    var thumbSize: Int = 0
    /**
     * Assigned to a cell whenever that cell's height differs from thumbSize.
     */
    var itemLayoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun getItem(position: Int): Any? {
        return getImageAt(position)
    }

    fun setShowCamera(b: Boolean) {
        // An unchanged value skips the refresh.
        if (showCamera == b) return

        showCamera = b
        notifyDataSetChanged()
    }

    fun selectByPaths(paths: ArrayList<out String?>?) {
        if (paths == null) return
        // Null paths and paths with no matching image are skipped. Earlier selections stay,
        // because the set is not cleared here.
        for (path in paths) {
            if (path == null) continue
            // first image with this path, if any
            val image = if (images != null && images.size > 0) {
                images.firstOrNull { it.path == path }
            } else {
                null
            }
            if (image != null) {
                selected.add(image)
            }
        }
        // The refresh also runs when the set was already non-empty before this call.
        if (selected.size > 0) {
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // With the camera shown, 10 images give 11 cells.
        return if (showCamera) images!!.size + 1 else images!!.size
    }

    private fun getImageAt(position: Int): Image? {
        return if (showCamera) {
            // Position 0 is the camera cell; e.g. position 3 maps to images[2].
            if (position == 0) null else images!![position - 1]
        } else {
            images!![position]
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        val view: View
        if (type == CAMERA_VIEW_TYPE) {
            view = inflater.inflate(R.layout.imageselector_item_camera, parent, false)
            view.tag = null
        } else {
            val holder: ViewHolder
            // A recycled camera cell has a null tag, so it is not reused for an image and a new
            // cell is inflated.
            holder = if (convertView == null || convertView.tag !is ViewHolder) {
                view = inflater.inflate(R.layout.imageselector_item_image, parent, false)
                ViewHolder(view)
            } else {
                view = convertView
                convertView.tag as ViewHolder
            }
            val image = getImageAt(position)
            if (showCheckbox) {
                holder.check.visibility = View.VISIBLE
                if (image != null && selected.contains(image)) {
                    holder.check.setImageResource(R.drawable.ic_res_checked)
                    holder.mask.visibility = View.VISIBLE
                } else {
                    holder.check.setImageResource(R.drawable.ic_res_check)
                    holder.mask.visibility = View.GONE
                }
            } else {
                holder.check.visibility = View.GONE
            }
            // With thumbSize at 0, no picture is loaded into the cell.
            if (thumbSize > 0) {
                imageConfig.imageLoader
                        .load(context, image!!.path, holder.image)
            }
        }
        // The cast relies on inflation against the parent, which gives the view the parent's
        // LayoutParams type.
        if ((view.layoutParams as AbsListView.LayoutParams).height != thumbSize) {
            view.layoutParams = itemLayoutParams
        }
        return view
    }

    override fun getItemViewType(position: Int): Int {
        // The camera type occurs only at position 0, and only while showCamera is on.
        return if (showCamera && position == 0) CAMERA_VIEW_TYPE else IMAGE_VIEW_TYPE
    }

    /**
     * Holds the cell's photo, selection mask and check icon, and registers itself as the view's
     * tag for reuse.
     */
    inner class ViewHolder(itemView: View) {
        val image: ImageView = itemView.findViewById(R.id.photo_image)
        val mask: View = itemView.findViewById(R.id.photo_mask)
        val check: ImageView = itemView.findViewById(R.id.photo_check)

        init {
            itemView.tag = this
        }
    }

    companion object {

        private const val TAG = "ImageAdapter"

        private val CAMERA_VIEW_TYPE = 0
        private val IMAGE_VIEW_TYPE = 1
    }
}
