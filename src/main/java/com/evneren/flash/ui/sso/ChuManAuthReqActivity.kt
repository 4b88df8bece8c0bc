/*
 * Runs an external-app authorization and returns its result to the caller. onCreate first launches
 * another installed app through an explicit intent with request code 1. If that app is absent or
 * the launch throws, it opens ChuManWebAuthActivity with request code 2, using a jump URL from
 * cached config or, when none is cached, from a freshly requested config. onActivityResult turns a
 * code-1 JSON reply into a ChuManAuthResult extra, forwards a code-2 reply unchanged, and finishes
 * in every path.
 */
package com.evneren.flash.ui.sso

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import cn.almenex.common.utils.Logger

import com.cyvario.app.base.BaseActivity
import com.evneren.flash.data.repository.ConfigRepo
import com.evneren.flash.model.ChuManAuthResult
import com.evneren.lib.core.utils.ToastUtils
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers

import org.json.JSONObject

class ChuManAuthReqActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: String = "com.evneren.gugu.app.ACTION.CM_AUTH"
        val intent = Intent(action).setPackage("com.evneren.gugu.app")
        //判断chu漫app是否安装
        if (packageManager.resolveActivity(intent, 0) != null) {
            try {
                startActivityForResult(intent, 1)
                // Returning here keeps the web fallback from also starting; a launch that throws
                // falls through to it.
                return
            } catch (ignore: Exception) {
                try {
                    ignore.printStackTrace()
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
        }

        val jumpUrl = ConfigRepo.getCachedConfig()?.chuManLoginSwitch?.jumpUrl
        if (jumpUrl.isNullOrEmpty()) {
            // Nothing usable is cached, so a config fetch is requested and the emitted config
            // decides the path: a URL opens web auth, and no URL finishes the activity.
            // autoDispose ties the subscription to this activity's lifecycle.
            ConfigRepo.requestAppConfig()
            ConfigRepo.appConfigObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(AndroidLifecycleScopeProvider.from(this))
                .subscribe {
                    val jumpUrl =
                        it.chuManLoginSwitch?.jumpUrl
                    if (!jumpUrl.isNullOrEmpty()) {
                        openWebAuth(jumpUrl)
                    } else {
                        finish()
                    }
                }
            return
        }
        openWebAuth(jumpUrl)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var result = Intent()
        var isResult = false
        //结果不是RESULT_OK或返回的Intent为null
        if (resultCode != RESULT_OK || data == null) {
            finish()
            return
        }
        when (requestCode) {
            1 -> {
                // A missing errorCode extra reads as 0 and is treated as success.
                val errorCode = data.getIntExtra("errorCode", 0)
                val errorMsg = data.getStringExtra("errorMsg")
                if (errorCode == 0) {
                    val authData = data.getStringExtra("data")
                    Log.d("ChuManAuthReqActivity", "onActivityResult: hasData=${authData != null}")
                    try {
                        // If parsing fails, the exception is only logged and isResult stays false,
                        // so no result is set. optString yields an empty string for absent keys.
                        val authObj = JSONObject(authData)
                        val app = authObj.optString("app")
                        val uid = authObj.optString("uid")
                        val sig = authObj.optString("sig")
                        val time = authObj.optString("time")
                        val avatar = authObj.optString("avatar")
                        val nickname = authObj.optString("nickname")
                        val resultToSend = ChuManAuthResult(
                            fromApp = app,
                            uid = uid,
                            sign = sig,
                            time = time,
                            avatar = avatar,
                            nickname = nickname
                        )
                        // The Parcelable cast selects the Parcelable overload of putExtra.
                        result.putExtra("data", resultToSend as Parcelable)
                        isResult = true
                    } catch (ignore: Exception) {
                        Logger.errorWithThrowable(
                            "ChuManAuthReqActivity", "onClientAuthResult",
                            ignore
                        )
                    }
                } else {
                    ToastUtils.show("获取授权失败:${errorMsg}($errorCode)")
                    Logger.warn("ChuManAuthReqActivity", "授权失败:${errorMsg}($errorCode)")
                }
            }
            2 -> {
                result = data
                isResult = true
            }
        }
        if (isResult) {
            setResult(RESULT_OK, result)
        }
        finish()
    }

    private fun openWebAuth(url: String) {
        val intent = Intent(this, ChuManWebAuthActivity::class.java)
        intent.putExtra("url", url)
        // authType is passed through from the intent that started this activity.
        intent.putExtra("authType", getIntent().getStringExtra("authType"))
        startActivityForResult(intent, 2)
    }

}
