/*
 * Displays one UserIORecord, passed in the launching Intent under the "data" extra, in a fixed
 * detail layout. onCreate reads the record and fills the title, the descriptions and a list of
 * label/value rows built from its detail. It then shows or hides the withdrawal timeline views and
 * sets the signed amount with an icon chosen by resType. The companion start builds the Intent, so
 * it and onCreate must use the same "data" key.
 */
package com.evneren.flash.ui.iodetal

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.almenex.common.utils.f.NotchHelper
import com.cyvario.app.base.BaseActivity
import com.evneren.flash.R
import com.evneren.flash.model.user.UserIORecord
import com.evneren.lib.ui.utils.ActivityUtils

class DetailActivity: BaseActivity() {

    private var record: UserIORecord? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        NotchHelper.enableNotch(window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityUtils.fixTranslucent(this)
        }
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_iorecord_detail)

        val parcelableExtra = intent.getParcelableExtra<UserIORecord>("data")
        // A missing extra closes the screen at once, and the return keeps the binding code below
        // from running without a record.
        if (parcelableExtra == null) {
            finish()
            return
        }
        this.record = parcelableExtra
        // When detail is null, the title, descriptions, list and time texts keep their layout
        // defaults, but the withdrawal visibility and the amount below are still applied.
        parcelableExtra.detail?.let { detail ->
            findViewById<TextView>(R.id.titleView).text = detail.logTitle
            findViewById<TextView>(R.id.recordDescView).text = detail.logDesc
            findViewById<TextView>(R.id.contactDescView).text = detail.contactDesc
            val detailList = detail.detailList
            if (detailList == null || detailList.isEmpty()) {
                findViewById<LinearLayout>(R.id.detailListLayout).visibility = View.GONE
            } else {
                // Clearing the container first keeps rows that are already in it from being
                // doubled when new rows are added.
                findViewById<LinearLayout>(R.id.detailListLayout).removeAllViews()
                findViewById<LinearLayout>(R.id.detailListLayout).visibility = View.VISIBLE
                val inflater = LayoutInflater.from(this)
                detail.detailList?.forEach { s ->
                    s ?: return@forEach
                    // attachToRoot is false, so the parent only supplies layout params and the row
                    // is added explicitly further down.
                    val itemRoot = inflater.inflate(
                        R.layout.view_iodetail_info_item,
                        findViewById<LinearLayout>(R.id.detailListLayout),
                        false
                    )
                    val labelTextView = itemRoot.findViewById<TextView>(R.id.label)
                    val valueTextView = itemRoot.findViewById<TextView>(R.id.value)
                    // Each entry is "label：value", split at the full-width colon
                    labelTextView.text = s.substringBefore('：')
                    // Only the first colon splits the entry, so "a：b：c" becomes label "a" and
                    // value "b：c". If an entry has no colon, both calls return the whole string,
                    // so it shows as both label and value.
                    valueTextView.text = s.substringAfter('：', s)
                    findViewById<LinearLayout>(R.id.detailListLayout).addView(itemRoot)
                }
            }
            findViewById<TextView>(R.id.withdrawResultTime).text = detail.withdrawEndTime
            findViewById<TextView>(R.id.withdrawStartTime).text = detail.withdrawStartTime
        }
        // The seven timeline views are visible only when isWithdraw() is true and withdrawalStatus
        // is 0. Otherwise they are gone, even if their times were set above.
        val isWithdrawing = parcelableExtra.isWithdraw() && parcelableExtra.withdrawalStatus == 0

        findViewById<TextView>(R.id.withdrawStartTime).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.withdrawResultTime).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.withdrawStartLabel).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.withdrawResultLabel).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id._start_image).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id._end_image).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id._line_image).visibility =
            if (isWithdrawing) View.VISIBLE else View.GONE
        // payType 1 gives "+", and every other value, including 0, gives "-".
        val pricePrefix = if (parcelableExtra.payType == 1) {
            "+"
        } else {
            "-"
        }
        findViewById<TextView>(R.id.priceSignView).text = pricePrefix
        // resType 2 selects the gold icon and 3 the diamond icon, and any other value falls back
        // to the lemon icon. The icon is drawn at the start of the amount text.
        val icon = when (parcelableExtra.resType) {
            2 -> R.drawable.ic_iodetail_gold
            3 -> R.drawable.ic_iodetail_diamon
            else -> R.drawable.ic_iodetail_lemon
        }
        findViewById<TextView>(R.id.priceTextView).setCompoundDrawablesWithIntrinsicBounds(
            icon, 0, 0, 0
        )
        findViewById<TextView>(R.id.priceTextView).text = parcelableExtra.resValue
    }

    companion object {
        /** Shows one record's detail (extra "data"). */
        fun start(context: Context, record: UserIORecord) {
            context.startActivity(Intent(context, DetailActivity::class.java).putExtra("data", record))
        }
    }
}
