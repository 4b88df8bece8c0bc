/*
 * An error handler that reports the throwable through CrashReport, shows a fixed failure toast,
 * then posts false to the view model's loadingState.
 */
package com.evneren.flash.ui.creation.res

import com.evneren.lib.core.utils.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer

internal class CrashReportConsumer(private val viewModel: ResSelectorViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        CrashReport.postCatchedException(t)
        ToastUtils.toast("获取数据失败")
        viewModel.loadingState.postValue(false)
    }
}
