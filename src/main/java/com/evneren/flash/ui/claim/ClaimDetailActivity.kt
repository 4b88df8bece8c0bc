/*
 * Shows one claim record read-only, identified by the "id" extra, and closes at once when that
 * extra is missing or blank. The id is handed to ClaimRecordViewModel, which loads the record. Two
 * LiveData streams drive the screen: recordLiveData fills every field and picks the status text
 * and colour, and state goes straight to stateView. The reload action and the reclaim button both
 * work from the view model, and the reject-reason dialog reads the reason cached from the last
 * record.
 */
package com.evneren.flash.ui.claim

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.widget.FlashDialogView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_claim_detail.*
import com.evneren.flash.ui.misc.setOnReloadClickListener

class ClaimDetailActivity : BaseActivity() {

    private lateinit var viewModel: ClaimRecordViewModel
    /**
     * Copied from each record update so the shared dialog shows the current reason; it stays empty
     * before the first record arrives and when rejectDesc is null.
     */
    private var rejectReason: String = ""

    companion object {
        /** Opens the detail of the claim record [id] (the extra "id"). */
        fun createRecordVersionIntent(context: Context, id: String): Intent =
            Intent(context, ClaimDetailActivity::class.java).putExtra("id", id)
    }

    /**
     * One dialog instance, built on first tap, is reused for every reject-reason tap.
     */
    private val reasonDialog by lazy { FlashDialogView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)
            .get(ClaimRecordViewModel::class.java)

        var recordId = this.intent.getStringExtra("id")
        // A missing or blank id ends the screen before anything is loaded or inflated.
        if(recordId.isNullOrBlank()) {
            finish()
            return
        }
        viewModel.recordId = recordId;
        viewModel.loadRecord()

        setContentView(R.layout.activity_claim_detail)

        // Runs for every new record value and rewrites all views each time, so a reload fully
        // replaces what was shown.
        viewModel.recordLiveData.observe(this) {
            chumanAccountItemView.text = it.chumanAcount
            chumanNumItemView.text = it.chumanNumber
            qqItemView.text = it.qq
            shareUrlItemView.text = it.shareUrl
            descTextEdit.setText(it.desc)
            // The counter shows the description length over 200, e.g. a 37-character description
            // gives "37/200", and a null description gives "0/200".
            descInputCountView.text = "${it.desc?.length ?: 0}/200"

            // Only the first image is shown; with no image the snapshot view keeps whatever it
            // had.
            val imgUrl = it.imgList?.firstOrNull()?.url
            if (imgUrl != null) {
                // The thumbnail is sized from snapshotView's layout width. It is center-cropped
                // first, then given rounded corners of 5dp converted to pixels, e.g. 15 px at
                // density 3.
                Glide.with(this)
                    .load(
                        ResourceLoader.thumbnailUrl(
                            imgUrl,
                            snapshotView.layoutParams.width,
                            0
                        )
                    )
                    .transform(
                        CenterCrop(),
                        RoundedCornersTransformation(
                            (5 * resources.displayMetrics.density).toInt()
                        )
                    )
                    .into(snapshotView)
            }

            // Status 0 is pending, 1 is resolved and 2 is rejected; only status 2 shows the
            // reject-reason button and uses the reject colour.
            showRejectReasonBtn.visibility = when(it.status) {
                2 -> View.VISIBLE
                else -> View.GONE
            }
            rejectReason = it.rejectDesc ?: ""

            statusTextView.setText(
                when(it.status) {
                    0 -> R.string.claim_state_pending
                    1 -> R.string.claim_state_resolve
                    2 -> R.string.claim_state_reject
                    else -> 0
                }
            )

            statusTextView.setTextColor(resources.getColor(
                when(it.status) {
                    2 -> R.color.claim_state_reject
                    else -> R.color.text_primary
                }
            ))

            // The reclaim button is hidden again on every record update.
            buttonReClaim.visibility = View.GONE
        }
        viewModel.state.observe(this) {
            stateView.setState(it)
        }

        showRejectReasonBtn.setOnClickListener {
            reasonDialog.apply {
                setContentText(rejectReason)
            }.show()
        }
        // Reloading reuses the recordId already set on the view model.
        stateView.setOnReloadClickListener {
            viewModel.loadRecord()
        }
        // Unlike the reject-reason dialog, each help dialog is created fresh on every tap.
        chumanNumItemView.onQuestionClickListener = {
            FlashDialogView(this@ClaimDetailActivity).apply {
                setContentLayout(R.layout.view_claim_tip_chuma_num)
            }.show()
        }

        shareUrlItemView.onQuestionClickListener = {
            FlashDialogView(this@ClaimDetailActivity).apply {
                setContentLayout(R.layout.view_claim_tip_share_url)
            }.show()
        }

        imgQuestionIcon.setOnClickListener {
            FlashDialogView(this@ClaimDetailActivity).apply {
                setContentLayout(R.layout.view_claim_tip_chuma_snapshot)
            }.show()
        }

        buttonReClaim.setOnClickListener {
            // Nothing happens until a record has loaded and it has an objId; a null authorId is
            // passed as an empty string.
            val record = viewModel.recordLiveData.value ?: return@setOnClickListener
            if(record.objId == null) return@setOnClickListener
            AppRouter.openClaimForm(
                this,
                record.objType,
                record.objId,
                record.authorId ?: ""
            )
            // The detail screen closes once the form is opened.
            finish()
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()

    }
}
