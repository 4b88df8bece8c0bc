/*
 * Binds a list of GiftInfo to reusable grid cells. Each cell shows a Glide thumbnail, the price
 * with a coin icon chosen by priceType, the name, an effect badge and a selected state. Changes to
 * gifts or selectedGift appear only when cells are bound again. onGiftShown fires once per
 * GiftInfo object, tracked through that object's isShown flag.
 */
package com.evneren.flash.ui.live.guest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import com.evneren.flash.R
import com.evneren.flash.model.live.GiftInfo

class GiftListAdapter(private val inflater: LayoutInflater) : BaseAdapter() {

    var gifts: List<GiftInfo> = emptyList()

    var onGiftShown: ((GiftInfo) -> Unit)? = null

    var selectedGift: GiftInfo? = null

    override fun getItem(position: Int): Any {
        return getGift(position)
    }

    override fun getItemId(position: Int): Long {
        // The item id is the hash of the gift's id, so it follows the gift rather than its
        // position.
        return gifts[position].id.hashCode().toLong()
    }

    fun getGift(position: Int) = gifts[position]

    override fun getCount(): Int {
        return gifts.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: GridViewHolder
        val view: View
        // A new cell is inflated unattached and keeps its holder in the tag; a recycled cell
        // returns its holder from there.
        val finalView =
            if (convertView == null) {
                view = inflater.inflate(R.layout.view_live_gift_list_item, parent, false)
                holder = GridViewHolder(view)
                view.tag = holder
                view
            } else {
                view = convertView
                holder = view.tag as GridViewHolder
                view
            }

        val gift = getGift(position)
        val isSelected = gift == selectedGift

        // The icon's layout width is used for both requested thumbnail dimensions.
        val thumbnailSize = holder.containerView.findViewById<ImageView>(R.id.giftIconView).layoutParams.width
        // Without a title image, the else branch clears any Glide load left on a recycled cell
        // before setting the error icon, so that load cannot replace it.
        gift.titleImage?.let {
            val url = ResourceLoader.thumbnailUrl(
                it,
                width = thumbnailSize,
                height = thumbnailSize
            )
            Glide.with(holder.containerView.findViewById<ImageView>(R.id.giftIconView))
                .load(url)
                .error(R.drawable.ic_loading_error)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.containerView.findViewById<ImageView>(R.id.giftIconView))
        } ?: holder.containerView.findViewById<ImageView>(R.id.giftIconView).let { iconView ->
            Glide.with(iconView).clear(iconView)
            iconView.setImageResource(R.drawable.ic_loading_error)
        }

        holder.containerView.findViewById<LinearLayout>(R.id.giftItemLayout).setSelected(isSelected)

        holder.containerView.findViewById<TextView>(R.id.giftPriceView).setText(gift.price.toString())

        // priceType 1 gives the copper coin and 2 the silver coin; any other value passes 0, so no
        // left drawable is shown.
        val priceDrawable =
            if (gift.priceType == 1) {
                R.drawable.ic_copper_coin_small
            } else {
                if (gift.priceType == 2) {
                    R.drawable.ic_silver_coin_small
                } else {
                    0
                }
            }
        holder.containerView.findViewById<TextView>(R.id.giftPriceView).setCompoundDrawablesWithIntrinsicBounds(priceDrawable, 0, 0, 0)

        holder.containerView.findViewById<TextView>(R.id.giftNameView).setText(gift.title)
        holder.containerView.findViewById<TextView>(R.id.effectFlagView).setVisibility(
            if (gift.isEffect == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

        // Because the flag lives on the GiftInfo, rebinding while scrolling does not report the
        // same object again.
        if (gift.isShown.not()) {
            onGiftShown?.invoke(gift)
            gift.isShown = true
        }

        return finalView
    }

}
