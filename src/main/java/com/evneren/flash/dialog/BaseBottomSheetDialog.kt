/*
 * Base bottom sheet with close and confirm buttons around a content area that subclasses fill in.
 * The constructor sets the shared layout and stops the sheet from being swiped away. onCreate
 * wires the buttons and inserts the view returned by createContentView. confirmCheck decides
 * whether confirm closes the dialog.
 */
package com.evneren.flash.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R

abstract class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    /**
     * Returning true keeps the dialog open, while false or a null check dismisses it.
     */
    var confirmCheck: (() -> Boolean)? = null

    init {
        setContentView(R.layout.dialog_bottom)

        val bottomSheetInternal = delegate.findViewById<View>(com.evneren.flash.R.id.design_bottom_sheet)
        if (bottomSheetInternal != null) {
            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            // With isHideable false, dragging the sheet down cannot close it, so only the buttons
            // or a cancel can.
            behavior.isHideable = false
        }
    }

    abstract fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the Material sheet background so the layout's own background shows.
        window?.findViewById<View>(com.evneren.flash.R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)

        findViewById<ImageView>(R.id.buttonCloseDailog)!!.setOnClickListener { cancel() }
        findViewById<ImageView>(R.id.buttonConfirmDialog)!!.setOnClickListener {
            if (!(confirmCheck?.invoke() ?: false)) dismiss()
        }

        val inflater = LayoutInflater.from(context)
        // Called in onCreate rather than init, so subclass properties are already initialised when
        // createContentView runs.
        findViewById<FrameLayout>(R.id.contentLayout)!!.addView(createContentView(inflater, findViewById<FrameLayout>(R.id.contentLayout)!!))
    }
}
