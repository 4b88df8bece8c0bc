/*
 * Wraps one inflated music cell and is stored as that view's tag for reuse.
 */
package com.evneren.flash.ui.creation.view

import android.view.View
import kotlinx.android.extensions.LayoutContainer

class BgmItemHolder(override val containerView: View) : LayoutContainer
