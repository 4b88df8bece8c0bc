/*
 * Wraps a gift cell's root view as a LayoutContainer for lookups.
 */
package com.evneren.flash.ui.live.guest

import android.view.View

import kotlinx.android.extensions.LayoutContainer

class GridViewHolder(override val containerView: View) : LayoutContainer
