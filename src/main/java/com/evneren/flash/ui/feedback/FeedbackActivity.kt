/*
 * Drives the full-screen feedback form: the user taps stars, types text and submits, and the
 * screen mirrors the state held in FeedbackViewModel. Clicks and text changes are written into the
 * view model, and its LiveData (star rating, submit enabled, submit state) is observed back to
 * redraw the stars, toggle the submit button and show or hide the loading dialog. Widget listeners
 * are wired in onContentChanged, which runs inside setContentView, so they exist before any
 * observer fires. A successful submit opens FeedbackSuccessActivity and closes this screen.
 */
package com.evneren.flash.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.setLoadingMessage
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.WindowResizeHelper
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.ui.utils.ActivityUtils
import com.evneren.lib.core.utils.ToastUtils

/**
 * Analytics page annotation carrying this screen's display and quit event codes.
 */
@BiPage(displayEvent = "disp_012", quitEvent = "quit_012")
class FeedbackActivity : BaseActivity() {
    private lateinit var viewModel: FeedbackViewModel
    lateinit var loadingDialog: LoadingDialog

    /**
     * Reads the 1-based position stored in the star's tag by onContentChanged; writing it to
     * starRating triggers updateStarRating here and a submitEnabled recalculation in the view
     * model.
     */
    private val starClickListener: View.OnClickListener = View.OnClickListener { view ->
        val index = view.tag as Int
        viewModel.starRating.value = index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setStatusBarDarkMode(this)
        // The view model must be assigned before setContentView, because that call runs
        // onContentChanged, which attaches listeners that use it.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(FeedbackViewModel::class.java)
        setContentView(R.layout.activity_feedback)
        WindowResizeHelper(this)
        loadingDialog = LoadingDialog(this)

        // LiveData delivers the current value once the activity starts, so the initial rating of 0
        // draws all stars unselected with the neutral image.
        viewModel.starRating.observe(this, Observer {
            updateStarRating(it)
        })
        viewModel.submitEnabled.observe(this, Observer {
            findViewById<TextView>(R.id.btnFeedbackSubmit).isEnabled = it
        })
        // Only the three SUBMIT_STATE constants are handled; any other value is ignored.
        viewModel.submitState.observe(this, Observer {
            when (it) {
                FeedbackViewModel.SUBMIT_STATE_SUCCESS -> {
                    loadingDialog.dismiss()
                    // Finishing right after starting the success screen keeps this form off the
                    // back stack.
                    AppRouter.startActivity(this, Intent(this, FeedbackSuccessActivity::class.java))
                    finish()
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
                }
                FeedbackViewModel.SUBMIT_STATE_SUBMITTING -> {
                    loadingDialog.show()
                    loadingDialog.setLoadingMessage("提交中")
                }
                FeedbackViewModel.SUBMIT_STATE_ERROR -> {
                    ToastUtils.showToast(viewModel.errorMessage)
                    loadingDialog.dismiss()
                }
            }
        })

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val starContainer = findViewById<LinearLayout>(R.id.starProgress)
        for (index in 0 until starContainer.childCount) {
            val child = starContainer.getChildAt(index)
            // Tags are 1-based, so tapping the third child sets a rating of 3, and
            // updateStarRating selects children 0 to 2.
            child.tag = index + 1
            child.setOnClickListener(starClickListener)
        }
        // Caps the text at 500 characters; further input is dropped.
        findViewById<EditText>(R.id.feedbackEditText)!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(500))
        findViewById<EditText>(R.id.feedbackEditText)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // The counter shows the current character count, from 0 up to the 500 cap.
                findViewById<TextView>(R.id.feedbackContentLength).text = s.length.toString()
                viewModel.onFeedbackTextChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<TextView>(R.id.btnFeedbackSubmit)!!.setOnClickListener {
            viewModel.submitFeedback()
            BiUtil.trackClick("click_111")
        }

        // Starts disabled; the submitEnabled observer sets the real state once the activity
        // starts.
        findViewById<TextView>(R.id.btnFeedbackSubmit).isEnabled = false
    }

    override fun onPause() {
        val context = this
        // The window token is null when the decor view is not attached, and in that case the
        // keyboard is not touched.
        val windowToken = context.window?.decorView?.windowToken
        if (windowToken != null) ViewUtil.hideKeyboard(context, windowToken)
        super.onPause()
    }

    override fun onResume() {
        val editText = findViewById<EditText>(R.id.feedbackEditText)
        ViewUtil.showKeyboard(editText)
        super.onResume()
    }

    /**
     * Selects the first starCount children, labels the score with a unit suffix and picks an
     * image: 0 gives the neutral one, 1 or 2 the negative one, 3 and above the positive one.
     */
    private fun updateStarRating(starCount: Int) {
        val starContainer = findViewById<LinearLayout>(R.id.starProgress)
        for (index in 0 until starContainer.childCount) {
            val child = starContainer.getChildAt(index)
            child.isSelected = index < starCount
        }
        findViewById<TextView>(R.id.feedbackValue).text = "${starCount}分"
        when (starCount) {
            0 -> {
                findViewById<ImageView>(R.id.dialogLemonImage).setImageResource(
                    R.drawable.img_feedback_nor
                )
            }
            in 0..2 -> {
                findViewById<ImageView>(R.id.dialogLemonImage).setImageResource(
                    R.drawable.img_feedback_neg
                )
            }
            else -> {
                findViewById<ImageView>(R.id.dialogLemonImage).setImageResource(
                    R.drawable.img_feedback_pos
                )
            }
        }
    }
}
