/*
 * A plain RecyclerView holder that wraps an item view and adds no state.
 */
package com.fenvezo.player.comic.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ComicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
