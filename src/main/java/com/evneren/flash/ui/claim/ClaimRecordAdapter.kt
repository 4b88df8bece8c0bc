/*
 * Binds claim records into list rows for a MultiType adapter. Each row shows the record's
 * description, its date and a status label whose text and color come from the status code. Tapping
 * a row passes the bound ClaimData to the callback given at construction.
 */
package com.evneren.flash.ui.claim

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.R
import com.evneren.flash.model.claim.ClaimData
import kotlinx.android.synthetic.main.view_claim_record_item.*

class ClaimRecordAdapter(
        private val itemClickListener: ((t: ClaimData) -> Unit)
): com.drakeet.multitype.ItemViewBinder<ClaimData, ClaimViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClaimViewHolder {
        return ClaimViewHolder(inflater.inflate(R.layout.view_claim_record_item, parent, false)).apply {
            // Each holder gets one listener. It reads the item from the view tag at click time, so
            // a recycled row reports the item bound to it most recently.
            itemView.setOnClickListener(ClaimItemClickListener(this@ClaimRecordAdapter))
        }
    }
    override fun onBindViewHolder(holder: ClaimViewHolder, item: ClaimData) {
        holder.itemView.tag = item
        holder.titleView.text = item.logDesc
        holder.dateView.text = "${item.formatedDate}"
        holder.stateView.setText(when(item.status){
            0 -> R.string.claim_state_pending
            1 -> R.string.claim_state_resolve
            2 -> R.string.claim_state_reject
            else -> 0
        })
        // Status 0, 1 and 2 each get their own color, and any other value falls back to the reject
        // color.
        holder.stateView.setTextColor(holder.itemView.resources.getColor(when {
            item.status == 0 -> R.color.claim_state_pending
            item.status == 1 -> R.color.claim_state_resolve
            item.status == 2 -> R.color.claim_state_reject
            else -> R.color.claim_state_reject
        }))
    }
    private class ClaimItemClickListener(
            private val adapter: ClaimRecordAdapter
    ): View.OnClickListener {
        override fun onClick(v: View?) {
            adapter.itemClickListener.invoke(v?.tag as ClaimData)
        }
        
    }
}
