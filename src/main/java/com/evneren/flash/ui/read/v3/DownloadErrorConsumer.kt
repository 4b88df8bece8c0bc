/*
 * Shows a retry toast when an image download fails and logs the throwable;
 * ReadRecViewModel.downloadImage attaches it through doOnError.
 */
package com.evneren.flash.ui.read.v3

import cn.almenex.common.utils.Logger
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

object DownloadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.show("图片下载失败，请重试")
            Logger.errorWithThrowable("ReadRecViewModel", "handleDownloadImage", t)
        }
    }
