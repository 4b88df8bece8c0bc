/*
 * A bottom-sheet dialog for choosing live-stream labels, either by typing them or by tapping
 * suggested ones. Each label added to or removed from the input view is passed on to the
 * activity-scoped LiveCreateViewModel. Three LiveData streams feed the dialog back: labelsData
 * marks which suggestions are selected, hotLabelsData fills the suggestion list, and
 * changeLabelBtnVisible shows or hides the refresh button. A keyboard observer created in
 * onViewCreated resizes the suggestion list and is released in onDestroyView. Dismissing the
 * dialog clears the view model's visibility flag and submits any pending input.
 */
package com.evneren.flash.ui.live.host.create

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.model.UserTag
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.SoftKeyboardObserver
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.widget.LabelInputView
import com.evneren.lib.core.utils.ToastUtils
import me.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_live_label_select.*

private const val TAG = "LabelSelectDialogFragment"

class LabelSelectDialogFragment : ViewModelFragment() {
    private val hotTabItemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            (v.tag as UserTag).let {
                labelInputView.addLabel(LabelInputView.Label(it.title, it.id))
            }
        }
    }

    /**
     * Shared by the adapter and the labelsData observer, which replaces its selectedTags.
     */
    private val tagItemBinder = TagItemBinder(hotTabItemClickListener)

    private val adapter = MultiTypeAdapter().apply {
        register(
            UserTag::class.java, tagItemBinder
        )
    }

    private lateinit var viewModel: LiveCreateViewModel

    companion object {
        fun newInstance(): LabelSelectDialogFragment {
            return LabelSelectDialogFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Scoped to the activity, so this dialog and its host share one view model; it is fetched
        // here so it is ready before onViewCreated and onDismiss use it.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(LiveCreateViewModel::class.java)
    }

    private var softKeyboardUtil: SoftKeyboardObserver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_label_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to the activity window when there is no dialog.
        val window = dialog?.window ?: requireActivity().window
        softKeyboardUtil = SoftKeyboardObserver(window).apply {
            addListener(object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
                override fun onSoftKeyBoardChange(softKeybardHeight: Int, visible: Boolean) {
                    if (visible) {
                        // Resize the hot label list according to the keyboard height
                        (hotLabelListView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            // Height is the keyboard height minus the gap between the count
                            // label's bottom and the list's top, less its margin. Example:
                            // keyboard 800, list top 300, margin 20, count bottom 260 gives a gap
                            // of 20 and a height of 780. Nothing restores the height when the
                            // keyboard hides.
                            this.height = softKeybardHeight - (hotLabelListView.top - this.topMargin - labelCountRemainView.bottom)
                        }
                        hotLabelListView.requestLayout()
                    }
                }
            })
        }
        closePanelBtn.setOnClickListener {
            dialog?.cancel()
        }
        labelInputView.onLabelChangeListener = object : LabelInputView.OnLabelChangeListener {

            // Matches one or more of / \ * ? : " < > | , . anywhere in the text.
            val illegalRegex = Regex("[\\/\\\\\\*\\?\\:\"\\<\\>|,\\.]+")

            override fun onLabelAdd(view: LabelInputView, label: LabelInputView.Label) {
                viewModel.addLabel(
                    UserTag(
                        label.text,
                        label.id
                    )
                )
            }

            override fun onLabelRemove(view: LabelInputView, label: LabelInputView.Label) {
                viewModel.removeLabel(
                    UserTag(
                        label.text,
                        label.id
                    )
                )
            }

            override fun onLabelInput(view: LabelInputView, label: String): Boolean {
                // The also block sees the match result before negation, so the toast shows exactly
                // when input is rejected (returns false).
                return !(illegalRegex.containsMatchIn(label)).also {
                    if (it){
                        ToastUtils.show("标签不能含有/\\*?:\"<>|,.")
                    }
                }
            }

            override fun onLabelCountChange(view: LabelInputView, remain: Int) {
                // The fixed prefix before the number is six characters long, including the space.
                val sourceString = "还可以选择 ${remain} 个"
                val builder = SpannableStringBuilder(sourceString)
                // Highlights just the number: start is index 6, and the exclusive end is the space
                // before the last character. For remain 3, "还可以选择 3 个" has indices 0..8, so the
                // span is [6,7) and covers "3".
                builder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.text_highlight)),
                    sourceString.indices.first + 6,
                    sourceString.indices.last - 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                labelCountRemainView.text = builder
            }
        }

        btnChangeLabels.setOnClickListener {
            viewModel.loadHotLabels(true)
        }
        // Seeds the input view from the view model, so reopening the dialog shows the earlier
        // selection.
        labelInputView.setLabels(
            *viewModel.labels.map { LabelInputView.Label(it.title, it.id) }
                .toTypedArray()
        )

        hotLabelListView.adapter = adapter
        val manager = FlexboxLayoutManager(requireContext()).apply {
            flexWrap = com.google.android.flexbox.FlexWrap.WRAP
        }
        hotLabelListView.layoutManager = manager

        hotLabelListView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            private var verticalSpace =
                resources.getDimensionPixelOffset(R.dimen.recomend_tags_vertical_space)

            private var horizontalSpace =
                resources.getDimensionPixelOffset(R.dimen.recomend_tags_horizontal_space)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Half the spacing on every side gives a full gap between neighbours and a half
                // gap at the list's edges.
                outRect.set(
                    horizontalSpace/2,
                    verticalSpace/2,
                    horizontalSpace/2,
                    verticalSpace/2
                )
            }
        })


        // A set gives fast lookup of selected tags; a full refresh redraws every item's selected
        // state.
        viewModel.labelsData.observe(this, Observer { labels ->
            tagItemBinder.selectedTags = labels.toSet()

            adapter.notifyDataSetChanged()
        })

        // Replacing the items needs a full refresh, because the adapter does no diffing.
        viewModel.hotLabelsData.observe(this, Observer { list ->
            adapter.items = list
            adapter.notifyDataSetChanged()
        })

        // The view model decides whether more suggestions can be loaded.
        viewModel.changeLabelBtnVisible.observe(this, Observer {
            btnChangeLabels.visibility = if(it) View.VISIBLE else View.GONE
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears the bottom sheet container's background once the dialog's content is in place, so
        // the layout's own background shows.
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireActivity(), R.style.DialogTransparentStyle).apply {
            this.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
            // Full width, with height wrapping the content.
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Stops keyboard callbacks before the views they resize go away.
        softKeyboardUtil?.release()
        softKeyboardUtil = null
        // Uses the decor view's token when labelInputView is already gone.
        ViewUtil.hideKeyboard(requireContext(), labelInputView?.windowToken
            ?: kotlin.run {
                requireActivity().window.decorView.windowToken
            })
        super.onDestroyView()
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tells the view model the panel is closed before pending input is submitted.
        viewModel.labelSelectViewVisible = false
        labelInputView?.submitInput()
        // labelInputView may already be null here, in which case a null token is passed.
        ViewUtil.hideKeyboard(requireContext(), labelInputView?.windowToken)
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }
}
