/*
 * Binds a plain string as a list footer: each item inflates the footer layout into a
 * FooterViewHolder and sets the string as its title text.
 */
package com.evneren.flash.ui.userspace

import android.view.LayoutInflater
import android.view.ViewGroup
import com.evneren.flash.R

internal class FooterAdapter : com.drakeet.multitype.ItemViewBinder<String, FooterViewHolder>() {
    override fun onBindViewHolder(holder: FooterViewHolder, item: String) {
        holder.titleView.text = item
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FooterViewHolder {
        return FooterViewHolder(inflater.inflate(R.layout.view_list_footer, parent, false))
    }
}
