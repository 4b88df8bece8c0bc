/*
 * Binds feed items into fixed-size grid cells for a multitype list. Each cell gets a title, a
 * blurred center-cropped background, a foreground image loaded by Glide, an audit-status label and
 * a type icon. FeedViewHolder carries the cell size chosen at construction. onCreateViewHolder
 * attaches one ItemClickListener per holder, which reads the FeedData stored in the view tag
 * during binding and passes it to onItemClick. onItemShow fires the first time a given FeedData
 * object is bound.
 */
package com.evneren.flash.ui.userspace

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import image.transform.BlurTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.Transformation
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.getCroppedImageUrl
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.view_work_list_item.*

internal class FeedAdapter(
        private val itemWidth: Int,
        private val itemHeight: Int,
        val onItemClick: (feedData: FeedData) -> Unit,
        private val onItemShow: (feedData: FeedData) -> Unit
) :
        ItemViewBinder<FeedData, androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    // Holders are recycled, so each bind sets the size, scale type, both image loads, label
    // visibility and icon again instead of relying on what the holder showed before.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: FeedData) {
        val holder1 = holder as FeedViewHolder
        val data = item
        val titleView = holder1.titleView
        titleView.text = data.title
        // The cell is forced to the holder's fixed size on every bind, whatever the layout file
        // declares.
        holder1.itemView.layoutParams.width = holder1.width
        holder1.itemView.layoutParams.height = holder1.height
        // The requested crop uses the cell width and the cell's aspect ratio; it is loaded only in
        // the else branch below.
        val croppedImageUrl = data.getCroppedImageUrl(holder1.width, 0, emptyMap(), holder1.width.toFloat() / holder1.height)
        val wrappedContext = holder1.itemView
        // For types 4 and 13, both loads use the thumbnail of data.image. The foreground is sized
        // to width / 1.6, so a 320 px cell gives a 200 px tall image, while the blurred copy fills
        // the whole cell.
        if (data.type == 4 || data.type == 13) {
            holder1.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val smallImageHeight = (holder1.width / 1.6f).toInt()
            // The background is center-cropped to the cell and blurred, so the space the
            // FIT_CENTER foreground leaves empty shows a blurred copy of the same picture.
            Glide.with(wrappedContext).asBitmap()
                    .load(with(ResourceLoader) { (data.image ?: "").thumbnailUrl(holder1
                            .width, holder1.height) })
                    .override(holder1.width, holder1.height)
                    .transform(*arrayOf<Transformation<Bitmap>>(CenterCrop(), BlurTransformation(20, 4)))
                    .into(holder1.blurImageView)
            Glide.with(wrappedContext).asBitmap()
                    .load(with(ResourceLoader) { (data.image ?: "").thumbnailUrl(holder1
                            .width, smallImageHeight) })
                    .override(holder1.width, smallImageHeight)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_loading_error)
                    .into(holder1.imageView)
        } else {
            holder1.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(wrappedContext).asBitmap()
                    .load(with(ResourceLoader) { (data.image ?: "").thumbnailUrl(holder1
                            .width, holder1.height) })
                    .override(holder1.width, holder1.height)
                    .transform(*arrayOf<Transformation<Bitmap>>(CenterCrop(), BlurTransformation(20, 4)))
                    .into(holder1.blurImageView)
            // Keeps the source aspect ratio at the cell width: a 1080x1920 source in a 300 px cell
            // gives 300 * 1920 / 1080 = 533 after integer division. A missing or zero dimension
            // falls back to the cell height.
            val targetHeight = if (data.height > 0 && data.width > 0)
                holder1.width * data.height / data.width else holder1.height
            Glide.with(wrappedContext).asBitmap()
                    .load(croppedImageUrl)
                    .override(holder1.width, targetHeight)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_loading_error)
                    .into(holder1.imageView)
        }
        // Status 0 hides the label; statuses 1 and 2 pick the auditing or rejected text and show
        // the label.
        if (data.auditStatus == 0) {
            holder1.auditStatusView.visibility = View.GONE
        } else {
            if (data.auditStatus == 1) {
                holder1.auditStatusView.setText(R.string.text_work_auditing)
            } else if (data.auditStatus == 2) {
                holder1.auditStatusView.setText(R.string.text_work_audit_reject)
            }
            holder1.auditStatusView.visibility = View.VISIBLE
        }
        holder1.typeIconView.apply {
            // Deleted items and unlisted types both get resource 0, which clears any icon left
            // over from an earlier binding of this holder.
            if (data.isDeleted == 0)
                setImageResource(when (data.type) {
                    51, 8, 10, 12 -> R.drawable.ic_video
                    2, 14 -> R.drawable.ic_movie
                    7, 9, 11 -> R.drawable.ic_photo
                    else -> 0
                })
            else setImageResource(0)
        }
        // 用于点击事件
        holder1.itemView.tag = data
        // The flag is stored on the FeedData itself, so scrolling an item away and back does not
        // report it twice, while a new FeedData instance is reported again.
        if (!data.isShown) {
            data.isShown = true
            onItemShow(data)
        }
    }

    // Each holder gets its listener once, at creation; binding only updates the tag, so no
    // listener is allocated per bind.
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return FeedViewHolder.create(inflater, parent, itemWidth, itemHeight).apply {
            itemView.setOnClickListener(ItemClickListener(this@FeedAdapter))
        }
    }

}
