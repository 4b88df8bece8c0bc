/*
 * RecyclerView holder that looks up its text view once, when the holder is created.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R

class TextViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

    val textView = containerView.findViewById<TextView>(R.id.textView)
}
