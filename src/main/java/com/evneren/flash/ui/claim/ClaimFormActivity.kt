/*
 * Shows a claim form for one work named by intent extras, lets the user attach a snapshot image,
 * and submits everything through ClaimViewModel. onCreate checks the extras and copies them into
 * viewModel.claimForm. It then requests the application already stored for the work, and binds
 * each view to a LiveData stream. onContentChanged runs during setContentView, and it wires every
 * input field to write into that same claimForm, which submit later reads. onActivityResult takes
 * the picked image, shows it as the preview and starts its upload, with page, back and submit
 * events sent to BiRules.
 */
package com.evneren.flash.ui.claim

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.RoundedCornersTransformation

import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showDelayed
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.text.MaxLengthFilter
import com.evneren.flash.widget.FlashDialogView
import com.evneren.imagepicker.ImageSelector

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_claim_from.*

import java.io.File

/**
 * The page's display and quit event codes are declared here for the analytics layer; the class
 * itself only sends the click and show events.
 */
@BiPage(displayEvent = "disp_016", quitEvent = "quit_016")
class ClaimFormActivity : BaseActivity() {
    private lateinit var viewModel: ClaimViewModel
    /**
     * Kept only so the analytics events can include it beside objId and objType.
     */
    private var authorId = ""
    /**
     * Created on first use; both the submitting and loading streams show and dismiss this one
     * dialog, so either stream turning false hides it.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ClaimViewModel::class.java)
        val objId = intent.getStringExtra("id")
        val objType = intent.getIntExtra("type", 0)
        val packageId: String? = intent.getStringExtra("packageId")
        authorId = intent.getStringExtra("authorId")
        // A missing id, or a type that is missing (defaulting to 0) or is 0, closes the screen
        // before any layout is set; the return stops the rest of setup.
        if (objId == null || objType == 0) {
            finish()
            return
        }
        // A missing packageId reaches the analytics call as the text "null", because toString is
        // called on the nullable value.
        BiUtil.setPageValues(this, objId, objType.toString(), packageId.toString())

        viewModel.claimForm.objId = objId
        viewModel.claimForm.objType = objType
        Logger.info("ClaimViewModel", "setup:objId=${objId}, objType = ${objType}")
        viewModel.loading.value = true

        // Loads the claim application already stored for this work
        viewModel.claimRepo.claimApi.getObjApplyInfo(mapOf("obj_id" to objId, "obj_type" to objType.toString()))
            .map { it.data.info }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClaimViewModel.SubmitErrorListener(viewModel), ClaimViewModel.SubmitSuccessListener(viewModel))

        // The synthetic view references below only resolve after this call, so every observer is
        // registered after it; this call also triggers onContentChanged.
        setContentView(R.layout.activity_claim_from)
        viewModel.canReuploadData.observe(this, Observer { canReupload ->
            scrollView.visibility = if (canReupload) View.VISIBLE else View.GONE
        })
        viewModel.leftTimesData.observe(this, Observer {
            // With zero tries left, the status view appears and the submit button hides; the
            // button is visible exactly when the status view is not.
            statusAditingView.visibility = if (it == 0) View.VISIBLE else View.GONE
            submitButton.visibility = if (statusAditingView.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        })
        viewModel.description.observe(this, Observer {
            // An empty description hides the error view, and any other text is shown in it.
            chumanNumErrorView.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            chumanNumErrorView.text = it
        })
        viewModel.submittingData.observe(this, Observer {
            if (it) {
                loadingDialog.showDelayed()
            } else {
                loadingDialog.dismiss()
            }
        })
        // A null or blank URL leaves the current preview unchanged. After a pick, the local file
        // path arrives here and loads as the preview.
        viewModel.imageUrlData.observe(this, Observer { imageUrl ->
            if (imageUrl != null && imageUrl.isNotBlank()) {
                // Four density-independent pixels of corner radius, truncated to whole pixels; at
                // density 2.75 this gives 11.
                val radius = (resources.displayMetrics.density * 4f).toInt()
                Glide.with(this)
                        .load(imageUrl)
                        .transforms(CenterCrop(), RoundedCornersTransformation(radius))
                        .into(snapshotView)
            }
        })
        // This observer and the tries-left one both set the submit button's visibility, so
        // whichever emits last decides it.
        viewModel.limitReachedData.observe(this, Observer {
            noClaimCountView.visibility = if (it) View.VISIBLE else View.GONE
            submitButton.visibility = if (it) View.GONE else View.VISIBLE
        })
        viewModel.statusData.observe(this, Observer {
            // A positive count shows the tip with that number; zero or below hides it, which is
            // how the close button's -1 dismisses it.
            if (it > 0) {
                remainCountTip.visibility = View.VISIBLE
                remainCountTipText.text = "只剩余${it}次申请机会了哦~"
            } else {
                remainCountTip.visibility = View.GONE
            }
        })
        // setText on descTextEdit fires the TextWatcher below, so the loaded description is
        // written back into claimForm.desc and the counter updates.
        viewModel.formData.observe(this, Observer { claimForm ->
            chumanNumItemView.text = claimForm.chumanNumber
            chumanAccountItemView.text = claimForm.chumanAcount
            qqItemView.text = claimForm.qq
            shareUrlItemView.text = claimForm.shareUrl
            descTextEdit.setText(claimForm.desc)
        })
        viewModel.loadingData.observe(this, Observer {
            if (it) {
                loadingDialog.showDelayed()
            } else {
                loadingDialog.dismiss()
            }
        })
        // Once this turns true, the screen moves to the claim state page and removes itself from
        // the back stack.
        viewModel.uploadingData.observe(this, Observer {
            if (it) {
                startActivity(Intent(this, ClaimStateActivity::class.java))
                finish()
            }
        })
        viewModel.canSubmitData.observe(this, Observer {
            // Only the activated look changes here; the click handler calls submit whatever this
            // value is.
            submitButton.isActivated = it
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onContentChanged() {
        super.onContentChanged()
        // A leading space is added and covered by the icon span from index 0 to 1, so the icon
        // sits before the text; EXCLUSIVE_EXCLUSIVE keeps text typed at its edges out of the span.
        remand1View.text = SpannableStringBuilder(" " + remand1View.text).also {
            it.setSpan(ImageSpan(this, R.drawable.ic_draw_claim_remind_gray, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        remand2View.text = SpannableStringBuilder(" " + remand2View.text).also {
            it.setSpan(ImageSpan(this, R.drawable.ic_draw_claim_remind_red, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        chumanNumItemView.addTextListener {
            viewModel.claimForm.chumanNumber = it
        }

        // Checks the entered number against the work once the field loses focus
        chumanNumItemView.onBlur = {
            val chumanNumber = viewModel.claimForm.chumanNumber
            val objType = viewModel.claimForm.objType
            val objId = viewModel.claimForm.objId
            viewModel.claimRepo.claimApi.checkChumanNumber(mapOf(
                    "obj_type" to objType.toString(),
                    "obj_id" to objId,
                    "chuman_number" to chumanNumber))
                    .map { it.data.isCorrect }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ClaimViewModel.CheckCallback(viewModel), Consumer<Throwable> { })
        }

        chumanAccountItemView.addTextListener {
            viewModel.claimForm.chumanAcount = it
        }

        // Of the field listeners, only this one also recalculates whether the form can be
        // submitted.
        shareUrlItemView.addTextListener {
            viewModel.claimForm.shareUrl = it
            viewModel.updateCanSubmit()
        }

        qqItemView.addTextListener {
            viewModel.claimForm.qq = it
        }

        descTextEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty; 12 characters show as "12/200".
                val text = s?.toString() ?: ""
                viewModel.claimForm.desc = text
                descInputCountView.text = "${text.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The filter caps input at 200, the same limit the counter displays.
        descTextEdit.filters = arrayOf<InputFilter>(MaxLengthFilter(200))

        chumanNumItemView.onQuestionClickListener = {
            FlashDialogView(this).also {
                it.setContentLayout(R.layout.view_claim_tip_chuma_num)
            }.show()
        }

        shareUrlItemView.onQuestionClickListener = {
            FlashDialogView(this).also {
                it.setContentLayout(R.layout.view_claim_tip_share_url)
            }.show()
        }

        imgQuestionIcon.setOnClickListener {
            FlashDialogView(this).also {
                it.setContentLayout(R.layout.view_claim_tip_chuma_snapshot)
            }.show()
        }

        submitButton.setOnClickListener {
            viewModel.submit()
            BiRules.trackEvent("click,recognition_Initiate,submit,202", viewModel.claimForm.objId, viewModel.claimForm.objType.toString(), authorId)
        }

        snapshotView.setOnClickListener {
            // Request code 1 is the one onActivityResult checks for.
            AppRouter.openImageSelector(this, 1, false)
        }

        remainCountCloseBtn.setOnClickListener {
            viewModel.status.postValue(-1)
        }

        closeButton.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK
                && data != null) {
            val paths = ImageSelector.onResult(requestCode, resultCode, data)
            // Only the last returned path is used, so a multi-path result keeps just one image.
            val imagePath = paths?.last()
            imagePath?.apply {
                // The flag is set and the preview is posted before the upload begins.
                viewModel.uploadInProgress = true
                viewModel.imageUrl.postValue(this)
                val file = File(this)
                // The storage key combines the user id, the current millisecond time and the
                // file's extension; photo.jpg at time 123 becomes user/<id>/image/claim_123.jpg.
                val filePath = "user/${viewModel.currentUser.userProfile.userId}/image/claim_${System.currentTimeMillis()}.${file.extension}"
                Logger.info("ClaimViewModel", "uploadSnapshat file = ${file} ,key = $filePath")
                // The returned disposable is kept on the view model, and the callback receives the
                // file together with the view model.
                viewModel.disposable = viewModel.uploaderState.upload(file, filePath, ClaimViewModel.UploadCallbackListener(viewModel, file))
            }
        }
        // Runs for every request code, including results this screen ignores.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun trackPage() {
        super.trackPage()
        // The page show event carries the same work id, type and author as the click events.
        BiRules.trackEvent("show,recognition_Initiate,,202", viewModel.claimForm.objId, viewModel.claimForm.objType.toString(), authorId)
    }

    override fun onBackPressed() {
        // The event is sent after the base handling of the back press.
        super.onBackPressed()
        BiRules.trackEvent("click,recognition_Initiate,return,202", viewModel.claimForm.objId, viewModel.claimForm.objType.toString(), authorId)
    }

    companion object
}
