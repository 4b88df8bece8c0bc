/*
 * A RecyclerView holder whose textView and imageView are lateinit and are assigned by the adapters
 * in onCreateViewHolder.
 */
package com.evneren.flash.ui.live.host.filter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FilterViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
    lateinit var textView: TextView
    lateinit var imageView: ImageView
}
