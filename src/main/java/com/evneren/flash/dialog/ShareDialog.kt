/*
 * Bottom sheet of share buttons. Each button's tag names the platform. A click passes the
 * interceptor, then sends shareData to ShareUtil.share. Each result fires the matching chained
 * callback, then either forwards to shareListener or shows a default toast. showWithData shows the
 * dialog, attaches the data and clears shareListener.
 */
package com.evneren.flash.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.utils.ShareUtil
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareException
import com.evneren.lib.share.SharePlatform

class ShareDialog(context: Context) : BottomSheetDialog(context) {
    /**
     * Returning true consumes the click, so nothing is shared.
     */
    var interceptor: ((v: View, platform: String) -> Boolean)? = null
    private var shareListener: SharePlatform.ShareListener? = null

    private var successCallback: ((platform: String) -> Unit)? = null
    private var failCallback: ((platform: String) -> Unit)? = null
    private var cancelCallback: ((platform: String) -> Unit)? = null

    /**
     * Each setter returns the dialog, so calls chain, as in setOnSuccess { }.setOnFail { }.
     */
    fun setOnSuccess(block: (platform: String) -> Unit): ShareDialog {
        successCallback = block
        return this
    }

    fun setOnFail(block: (platform: String) -> Unit): ShareDialog {
        failCallback = block
        return this
    }

    fun setOnCancel(block: (platform: String) -> Unit): ShareDialog {
        cancelCallback = block
        return this
    }

    val shareClickListener = View.OnClickListener { v ->
        val tag = v.tag ?: return@OnClickListener
        val platform = tag.toString() ?: return@OnClickListener

        if (interceptor?.invoke(v, platform) == true) return@OnClickListener

        // Until showWithData has supplied data, clicks do nothing.
        val model = shareData ?: return@OnClickListener

        // 回调中统一使用点击的平台
        ShareUtil.share(platform, model, object : SharePlatform.ShareListener {
            override fun onShareActionCancel(sharePlatform: String?) {
                // The chained callback always fires first. Afterwards either the listener or a
                // toast handles the result, never both.
                cancelCallback?.invoke(platform)

                if (shareListener != null) {
                    shareListener?.onShareActionCancel(platform)
                } else {
                    ToastUtils.show("分享已取消")
                }
            }

            override fun onShareActionSuccess(
                sharePlatform: String?, share_info: HashMap<String, String>?
            ) {
                successCallback?.invoke(platform)

                if (shareListener != null) {
                    shareListener?.onShareActionSuccess(platform, share_info)
                } else {
                    // The "link" platform copies instead of sharing, so it gets copy-specific
                    // wording.
                    if (platform == "link") {
                        ToastUtils.show("已复制")
                    } else {
                        ToastUtils.show("分享成功")
                    }

                }
            }

            override fun onShareActionFail(sharePlatform: String?, code: Int, error: Throwable?) {
                failCallback?.invoke(platform)

                if (shareListener != null) {
                    shareListener?.onShareActionFail(platform, code, error)
                } else {
                    // A ShareException's own message takes priority over the platform-based text.
                    if (error is ShareException) {
                        ToastUtils.show(error.message)
                    } else if (platform == "link") {
                        ToastUtils.show("复制失败")
                    } else {
                        ToastUtils.show("分享失败")
                    }
                }
            }
        })
    }

    /**
     * Must stay after shareClickListener, because property initialisers and init blocks run in
     * declaration order. Only direct children of shareButtonLayout get the listener.
     */
    init {
        setContentView(R.layout.dialog_common_share)

        val viewGroup = findViewById<FlexboxLayout>(R.id.shareButtonLayout)!!

        for (i in 0 until viewGroup.childCount) {
            val v = viewGroup.getChildAt(i)
            v.setOnClickListener(shareClickListener)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears the Material sheet background so the layout's own background shows.
        window?.findViewById<View>(com.evneren.flash.R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
    }

    /**
     * Stays null until showWithData, so share clicks are ignored before then.
     */
    private var shareData: ShareUtil.ShareModel? = null

    companion object {
        fun showWithData(dialog: ShareDialog, data: ShareUtil.ShareModel) {
            (dialog as BottomSheetDialog).show()
            // Assigned right after show(), which is before the user can tap any button.
            dialog.shareData = data
            dialog.shareListener = null
        }
    }
}
