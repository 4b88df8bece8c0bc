/*
 * Holds the report screen's state: it loads the reasons for reportType from ReportRepo, keeps the
 * selection the activity edits, and submits it. Most streams publish through a private
 * MutableLiveData exposed as LiveData. The selection and the footer flag are public
 * MutableLiveData, which the activity writes directly. Both requests are kept as Disposables so a
 * reload, a cancel or onCleared can stop them.
 */
package com.evneren.flash.ui.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.data.repository.ReportRepo
import com.evneren.flash.model.ReportReason
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ReportViewModel(
    private val reportRepo: ReportRepo
) : ViewModel() {

    companion object {
        /**
         * Values posted to submitState; FAILED and SUCCESS both end a submission.
         */
        const val LOADING = 1
        const val FAILED = 2
        const val SUCCESS = 3
    }

    private var submitDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null

    var reportType = 0

    private var page = 0
    private val allReasons = mutableListOf<ReportReason>()
    private val reasonsData = MutableLiveData<List<ReportReason>>()
    val reasons: LiveData<List<ReportReason>> get() = reasonsData

    /**
     * Edited in place by the activity; selectedReasonsData carries a copied set, so observers do
     * not see later edits.
     */
    val selectedReasons = mutableListOf<ReportReason>()
    val selectedReasonsData = MutableLiveData<Set<ReportReason>>()
    val selectedReasonsLiveData: LiveData<Set<ReportReason>> get() = selectedReasonsData

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = loadingData

    private val submitStateData = MutableLiveData<Int>()
    val submitState: LiveData<Int> get() = submitStateData
    private val errorData = MutableLiveData<String>()
    val error: LiveData<String> get() = errorData

    val footerEnabledData = MutableLiveData<Boolean>()
    val footerEnabled: LiveData<Boolean> get() = footerEnabledData

    var reportId = ""

    /**
     * Clears any earlier error and disposes a running load before starting a new one, so a retry
     * shows only the latest result.
     */
    fun loadReasons() {
        errorData.value = ""
        loadingData.value = true
        loadDisposable?.dispose()
        // Errors are handled in doOnError; the empty error consumer given to subscribe keeps
        // RxJava from raising an unhandled-error exception.
        loadDisposable = reportRepo.getReportReasons(reportType.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Loading ends first, so the state view's hide does not hide the error shown next.
                loadingData.value = false
                errorData.value = ExceptionUtils.getMessage(it, "数据加载失败")
            }
            .doOnNext {
                loadingData.value = false
            }
            .subscribe(ReasonPageConsumer(this), Consumer<Throwable> { })
    }

    /**
     * With page fixed at 1, each emission clears allReasons and refills it from the new list. It
     * then publishes allReasons itself, not a copy.
     */
    private class ReasonPageConsumer(
        private val viewModel: ReportViewModel
    ) : Consumer<List<ReportReason>> {
        private val page = 1
        override fun accept(list: List<ReportReason>) {
            if (page == 1) {
                viewModel.allReasons.clear()
            }
            viewModel.allReasons.addAll(list)
            viewModel.page = page
            viewModel.reasonsData.value = viewModel.allReasons
        }
    }

    fun cancelSubmit() {
        submitDisposable?.dispose()
        submitDisposable = null
    }

    override fun onCleared() {
        loadDisposable?.dispose()
        submitDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Sends the selected ids joined by commas, so ids 3 and 5 give "3,5". The type remap writes
     * reportType itself, so the field keeps the new value afterwards.
     */
    fun submit() {
        submitStateData.value = LOADING
        // some report types are submitted under another type
        if (reportType == 10) {
            reportType = 9
        } else if (reportType == 8) {
            reportType = 7
        }
        submitDisposable = reportRepo.submit(
            reportType,
            reportId,
            selectedReasons.joinToString(",", transform = ReasonIdMapper)
        ).doOnError(SubmitErrorConsumer(this))
            .subscribe(SubmitSuccessConsumer(this), Consumer<Throwable> { })
    }

    /**
     * Turns a reason into its id text for joinToString.
     */
    private object ReasonIdMapper : Function1<ReportReason, String> {
        override fun invoke(p1: ReportReason): String = p1.id.toString()
    }

    private class SubmitSuccessConsumer(private val viewModel: ReportViewModel) : Consumer<Any?> {
        override fun accept(t: Any?) {
            viewModel.submitStateData.value = SUCCESS
        }
    }

    /**
     * Marks the submission failed and shows the error message, or a fallback text, as a toast.
     */
    private class SubmitErrorConsumer(private val viewModel: ReportViewModel) : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            viewModel.submitStateData.value = FAILED
            ToastUtils.show(ExceptionUtils.getMessage(error, "提交失败"))
        }
    }
}
