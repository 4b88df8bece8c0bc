/*
 * A RecyclerView adapter for the voice list, built like FilterAdapter: it binds
 * VoiceConfig.voices, tags each row with its position, and highlights selectedPosition. A click
 * hands the voiceIds value at that position to itemClickCallback and then reselects the row. The
 * companion functions convert between a position and a voice id for callers outside the adapter.
 */
package com.evneren.flash.ui.live.host.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R

class VoiceAdapter(context: Context, private val layoutResId: Int, private val itemClickCallback: (Int) -> Unit) : RecyclerView.Adapter<FilterViewHolder>(), View.OnClickListener {
    companion object {
        /**
         * Returns null instead of throwing when the position is out of range.
         */
        fun getVoiceValue(position: Int): Int? {
            return VoiceConfig.voiceIds.getOrNull(position)
        }

        /**
         * Returns -1 when the value is not in voiceIds.
         */
        fun findVoiceIndex(value: Int): Int {
            return VoiceConfig.voiceIds.indexOf(value)
        }
    }
    var selectedPosition: Int = 0
    private val inflater = LayoutInflater.from(context)
    @IdRes private val textId = R.id.filterName
    @IdRes private val imageId = R.id.filterPreviewImage

    /**
     * A colour of 0 is applied to every icon on bind; a new value shows only after the rows
     * rebind, for example through selectPosition.
     */
    var colorFilter: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(inflater.inflate(layoutResId, parent, false)).apply {
            itemView.setOnClickListener(this@VoiceAdapter)
            textView = itemView.findViewById(textId)
            imageView = itemView.findViewById(imageId)
        }
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.itemView.tag = position
        val item = VoiceConfig.voices[position]
        holder.textView.text = item.first
        holder.imageView.setImageResource(item.second)
        holder.itemView.isSelected = position == selectedPosition
        holder.imageView.setColorFilter(colorFilter)
    }

    override fun getItemCount(): Int {
        return VoiceConfig.voices.size
    }

    override fun onClick(v: View?) {
        val position = v?.tag as? Int ?: return
        // Relies on voiceIds having an entry for every index of voices; both hold 12.
        itemClickCallback(VoiceConfig.voiceIds[position])
        selectPosition(position)
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
