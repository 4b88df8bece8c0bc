/*
 * Binds charge items into a recycler list and keeps track of one selected item. Each bound row
 * stores its item as the view tag. A row click reads that tag back, calls the select listener,
 * then marks the item selected and rebinds the whole list so every row's selected state is
 * refreshed.
 */
package com.evneren.flash.ui.live.guest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.ChargeItem
import me.drakeet.multitype.ItemViewBinder

class ChargePriceAdapter(private val selectListener: ((View?, ChargeItem)->Unit)) : ItemViewBinder<ChargeItem, RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Rows are matched against this with == in onBindViewHolder, so ChargeItem equality decides
     * which rows show as selected.
     */
    internal var selectedItem: ChargeItem? = null

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ChargeItem) {
        val chargeViewHolder = viewHolder as ChargeViewHolder
        chargeViewHolder.containerView.findViewById<TextView>(R.id.chargePriceView).text = "￥ ${item.price}"
        chargeViewHolder.containerView.findViewById<TextView>(R.id.chargeSilverCountView).text = item.silverCount
        chargeViewHolder.containerView.findViewById<TextView>(R.id.flagView).apply {
            this.text = item.cornerText
            // Null or blank corner text hides the flag entirely instead of leaving an empty badge.
            this.visibility = if (item.cornerText.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        chargeViewHolder.itemView.isSelected = (selectedItem == item)
        chargeViewHolder.itemView.tag = item
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return ChargeViewHolder(inflater.inflate(R.layout.view_live_charge_price_item, parent, false)).apply {
            itemView.setOnClickListener(this@ChargePriceAdapter)
        }
    }

    override fun onClick(v: View?) {
        // Clicks on views without a ChargeItem tag are ignored, and the listener is not called.
        val item = v?.tag as? ChargeItem ?: return
        selectListener.invoke(v, item)
        setSelectedItem(item)
    }

    fun setSelectedItem(item: ChargeItem?) {
        selectedItem = item
        try{
            adapter.notifyDataSetChanged()
        }catch (ignore : Exception){}
    }
}
