/*
 * A row holder whose containerView lets synthetic view lookups find the claim row's child views.
 */
package com.evneren.flash.ui.claim

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class ClaimViewHolder(
        override val containerView: View
): RecyclerView.ViewHolder(containerView), LayoutContainer {
}
