/*
 * Shows a toast for a finished image download, built from the string it receives.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

object DownloadSuccessConsumer : Consumer<String> {
        override fun accept(t: String?) {
            if (t.isNullOrEmpty()) {
                ToastUtils.show("图片下载失败，请重试")
            } else {
                // Only the part after the last '/' is shown: "a/b/c" gives "c", and a string
                // without '/' is shown whole.
                ToastUtils.show("图片已下载至\"" + t.substringAfterLast('/') + "\"文件夹")
            }
        }
    }
