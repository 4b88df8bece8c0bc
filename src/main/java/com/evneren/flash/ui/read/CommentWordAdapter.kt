/*
 * Binds CommentWord items to inflated text rows in a MultiType list. Every row shares one click
 * listener, which finds the tapped word through the view's tag set at bind time.
 */
package com.evneren.flash.ui.read

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.model.CommentWord
import com.drakeet.multitype.ItemViewBinder

class CommentWordAdapter(
    private val layoutId: Int,
    private val itemClickListener: View.OnClickListener
) : ItemViewBinder<CommentWord, TextViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextViewHolder {
        return TextViewHolder(
            inflater.inflate(layoutId, parent, false)
        ).apply {
            textView.setOnClickListener(itemClickListener)
        }
    }

    override fun onBindViewHolder(holder: TextViewHolder, item: CommentWord) {
        holder.textView.run {
            text = item.title
            tag = item
        }
    }
}
