/*
 * A bottom sheet that offers share targets and a row of actions, each forwarded to an optional
 * callback. Six visibility flags mirror the optional buttons. The setters store a flag and update
 * the view if it exists, and onContentChanged re-applies every flag after the layout is set, so
 * the setters work whether called before or after the dialog is created. Share clicks are routed
 * by view tag and action clicks by view id.
 */
package com.evneren.flash.ui.read.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R

class ShareDialog(context: Context) : BottomSheetDialog(context, 0) {

    var onItemClick: ((View, String) -> Unit)? = null
    var onDanmuSettingClick: ((View) -> Unit)? = null
    var onReportClick: ((View) -> Unit)? = null
    var onCreationClick: ((View) -> Unit)? = null
    var onClaimClick: ((View) -> Unit)? = null
    var onDeleteClick: ((View) -> Unit)? = null
    var onDownloadClick: ((View) -> Unit)? = null

    /**
     * Only creation, claim, delete and download have setters, so danmu and report keep their
     * initial true.
     */
    private var danmuVisible = true
    private var creationVisible = false
    private var reportVisible = true
    private var claimVisible = false
    private var deleteVisible = false
    private var downloadVisible = false

    init {
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.also {
            val behaviour = BottomSheetBehavior.from(it)
            // Keeps the sheet from being dragged down into a hidden state.
            behaviour.isHideable = false
        }
    }

    fun setCreationVisible(visible: Boolean) {
        creationVisible = visible
        findViewById<TextView>(R.id.actionButtonCreation)?.isVisible = visible
    }

    fun setClaimVisible(visible: Boolean) {
        claimVisible = visible
        findViewById<TextView>(R.id.claimActionButton)?.isVisible = visible
    }

    fun setDeleteVisible(visible: Boolean) {
        deleteVisible = visible
        findViewById<TextView>(R.id.deleteActionButton)?.isVisible = visible
    }

    fun setDownloadVisible(visible: Boolean) {
        downloadVisible = visible
        findViewById<TextView>(R.id.downloadButton)?.isVisible = visible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        // Clears the sheet container's background, so only the layout's own background shows.
        window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener { dismiss() }
        // Every direct child of shareButtonLayout gets the same listener, and each child's tag
        // decides where its click goes.
        findViewById<LinearLayout>(R.id.shareButtonLayout)!!.forEach {
            it.setOnClickListener(shareClickListener)
        }
        findViewById<LinearLayout>(R.id.actionLayout)!!.forEach {
            it.setOnClickListener(actionClickListener)
        }
        findViewById<TextView>(R.id.actionButtonDanmuSetting)?.isVisible = danmuVisible
        findViewById<TextView>(R.id.actionButtonCreation)?.isVisible = creationVisible
        findViewById<TextView>(R.id.actionButtonReport)?.isVisible = reportVisible
        findViewById<TextView>(R.id.claimActionButton)?.isVisible = claimVisible
        findViewById<TextView>(R.id.deleteActionButton)?.isVisible = deleteVisible
        findViewById<TextView>(R.id.downloadButton)?.isVisible = downloadVisible
    }

    private val shareClickListener = View.OnClickListener {
        // A tag of "download" goes to onDownloadClick. Any other tag is passed as text to
        // onItemClick, and a missing tag arrives as "null".
        if (it.tag == "download") {
            onDownloadClick?.invoke(it)
            return@OnClickListener
        }
        onItemClick?.invoke(it, it.tag.toString())
    }

    companion object {
    }

    private val actionClickListener = View.OnClickListener {
        // Any id not listed here does nothing when clicked.
        when (it.id) {
            R.id.actionButtonDanmuSetting -> onDanmuSettingClick?.invoke(it)
            R.id.actionButtonReport -> onReportClick?.invoke(it)
            R.id.actionButtonCreation -> onCreationClick?.invoke(it)
            R.id.claimActionButton -> onClaimClick?.invoke(it)
            R.id.deleteActionButton -> onDeleteClick?.invoke(it)
        }
    }
}
