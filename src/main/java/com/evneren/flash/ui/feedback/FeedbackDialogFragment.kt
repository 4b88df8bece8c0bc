/*
 * Presents the same feedback form as a centered, full-width dialog, backed by its own
 * FeedbackViewModel scoped to this fragment. Text changes flow into the view model, and its
 * submitEnabled and submitState LiveData drive the submit button and a LoadingDialog. On success a
 * thank-you toast is shown and the dialog closes. On error the view model's message is toasted.
 * The loading dialog is created in onAttach and dismissed in onDestroyView, so it follows the
 * fragment's attach and view lifecycle.
 */
package com.evneren.flash.ui.feedback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showWithMessage
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.core.utils.ToastUtils

class FeedbackDialogFragment : ViewModelFragment() {
    lateinit var viewModel: FeedbackViewModel
    lateinit var loadingDialog: LoadingDialog


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.DialogStyle)
        // If the dialog has no window, it is returned without the layout changes below.
        val window = dialog.window ?: return dialog
        window.setGravity(Gravity.CENTER)
        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keyed to this fragment, so the view model is separate from any instance the hosting
        // activity holds.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(FeedbackViewModel::class.java)
        setStyle(0, R.style.DialogStyle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here because a Context is available from onAttach; it is dismissed in
        // onDestroyView.
        loadingDialog = LoadingDialog(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.feedbackDialogClose).setOnClickListener {
            BiTracker.trackPageClickWithExtra("001","feed_rec","advisepop_close")
            dismiss()
        }
        // ContentLengthFilter caps the text at 500 characters and toasts when nothing more fits.
        requireView().findViewById<EditText>(R.id.feedbackEditText).filters = arrayOf<InputFilter>(ContentLengthFilter())
        requireView().findViewById<EditText>(R.id.feedbackEditText)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                viewModel.onFeedbackTextChanged(s.toString())
                requireView().findViewById<TextView>(R.id.feedbackContentLength).text = s.length.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<TextView>(R.id.feedbackDialogSubmit).setOnClickListener {
            viewModel.submitFeedback()
            BiTracker.trackPageClickWithExtra("001","feed_rec","advisepop_submit")
        }

        // Submit enablement comes only from the view model: true when the text is non-blank or the
        // rating is above 0.
        viewModel.submitEnabled.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.feedbackDialogSubmit).isEnabled = it
        })

        viewModel.submitState.observe(this, Observer {
            when (it) {
                FeedbackViewModel.SUBMIT_STATE_SUCCESS -> {
                    loadingDialog.dismiss()
                    ToastUtils.showToast("十分感谢您的反馈，小映会变得更好的~")
                    dismiss()
                }
                // showWithMessage is a LoadingDialog companion extension that shows the loading
                // dialog with the given text.
                FeedbackViewModel.SUBMIT_STATE_SUBMITTING -> loadingDialog.showWithMessage("提交中")
                FeedbackViewModel.SUBMIT_STATE_ERROR -> {
                    loadingDialog.dismiss()
                    ToastUtils.showToast(viewModel.errorMessage)
                }
            }
        })
    }


    override fun onDestroyView() {
        // Dismissed here so the loading dialog does not outlive the fragment's view.
        loadingDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * A 500-character LengthFilter that also shows a toast when an edit is rejected because no
     * room is left.
     */
    class ContentLengthFilter : InputFilter.LengthFilter(500) {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // LengthFilter returns null when the edit fits, a trimmed subsequence when it fits
            // only in part, and an empty string when no characters fit; only that last case raises
            // the toast.
            val content = super.filter(source, start, end, dest, dstart, dend)
            if (content == "") {
                ToastUtils.showToast("最多输入500个字哦")
            }
            return content
        }
    }
}
