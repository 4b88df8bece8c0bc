/*
 * Drives the publish screen for a locally stored work. It loads the work, the activity (trace)
 * list and the zone list, and tracks whether the form can be submitted. Publishing runs as a
 * chain: publish() checks the title, SensitiveWordCheck checks the description, save() uploads the
 * work's files, saveNewWork() submits the release form, and publishTrace() then joins the chosen
 * activity if one is set. Results reach the view as resultEvent codes: 1 means published, and 2
 * means failure with errorMessage filled in. Meanwhile loading and progress track the run, and
 * subscriptions are collected in disposables, which onCleared() clears.
 */
package com.evneren.flash.ui.creation.publish

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.R
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.activity.TraceInfo
import com.evneren.flash.model.creation.ReleaseWorkForm
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.SingleEvent
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class PublishViewModel(
    val creationRepo: CreationRepository,
    private val userRepo: UserRepo,
    val context: Context
) : ViewModel() {

    /**
     * Set once the file upload in save() completes, so a later save() skips the upload and goes
     * straight to submitting the release form.
     */
    private var hasPendingSave = false

    var releaseType = 0
    /**
     * Must be set by setWorksId() before save() or notifyWorkPublished() read it, since reading an
     * uninitialized lateinit property throws.
     */
    lateinit var workId: String
    var selectedTraceDesc: String? = null
    var selectedTrace: TraceInfo? = null
    var zoneIds: String? = null
    var errorMessage: String? = null

    var feedData: FeedData? = null

    val releaseWorkForm = ReleaseWorkForm()

    private val _submitting = MutableLiveData<Boolean>()
    private val submitting: LiveData<Boolean> = _submitting

    private val _resultEvent = MutableLiveData<SingleEvent<Int>>()
    val resultEvent: LiveData<SingleEvent<Int>> = _resultEvent


    private val _submitEnabled = MutableLiveData<Boolean>()
    val submitEnabled: LiveData<Boolean> = _submitEnabled

    val workInfoData = MutableLiveData<WorksInfo>()

    val traceListData = MutableLiveData<List<TraceInfo>>()

    val traceDescVisibleData = MutableLiveData<Boolean>()

    val traceDescData = MutableLiveData<String>()

    val zoneSelectedData = MutableLiveData<Boolean>()

    val traceSelectedData = MutableLiveData<Boolean>()

    val zoneIdsData = MutableLiveData<String>()

    val feedCateData = MutableLiveData<List<FeedCateData>>()


    private val _progress = MutableLiveData<Int>()
    val progress: LiveData<Int> = _progress

    private val _loading = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean> = _loading

    val releaseTypeName: String
        get() {
            // Maps releaseType to a name: 11 gives photo_release, 12 video_release, 13
            // cartoon_release and 14 movie_release. Any other value, including the default 0
            // before the work loads, gives an empty string.
            when (releaseType) {
                12 -> {
                    return "video_release"
                }
                13 -> {
                    return "cartoon_release"
                }
                14 -> {
                    return "movie_release"
                }
                11 -> {
                    return "photo_release"
                }
                else -> {
                    return ""
                }
            }
        }

    /**
     * Loads the local work; WorksInfoConsumer posts it and copies its type and source into the
     * release form.
     */
    fun setWorksId(id: String) {
        workId = id
        // A load failure goes through onSaveFailed, so it reaches the view as result code 2.
        disposables.add(
            creationRepo.getWorksInfo(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WorksInfoConsumer(this), Consumer { onSaveFailed(it) })
        )
    }

    /**
     * Reloads the activity (trace) list and the zone list.
     */
    fun refresh() {
        loadTraceList()
        loadFeedCates()
    }

    /**
     * Shows the loading state, checks the title and then the description for disabled words, and
     * saves.
     */
    fun publish() {
        _loading.postValue(true)
        // SensitiveWordCheck runs only if the title passes; it then checks the description before
        // calling save().
        checkSensitiveWords(releaseWorkForm.title, "标题含有敏感词汇，再改改吧~", SensitiveWordCheck(this))
    }

    fun setTitle(value: String) {
        releaseWorkForm.title = value
        updateSubmitState()
    }


    fun setDesc(value: String) {
        releaseWorkForm.desc = value
        updateSubmitState()
    }

    fun setZoneId(ids: String?) {
        zoneIds = ids
        releaseWorkForm.zoneIds = ids
        zoneIdsData.postValue(ids ?: "")
        updateSubmitState()
    }

    private fun isFeedCateEmpty(): Boolean {
        // Returns true when the zone list has loaded with at least one entry; a null or empty list
        // gives false.
        return feedCateData.value?.isNotEmpty() == true
    }

    fun updateSubmitState() {
        // A zone is only required when zones are available to choose from
        _submitEnabled.value = !releaseWorkForm.title.isNullOrBlank() &&
                if (isFeedCateEmpty()) !zoneIds.isNullOrEmpty() else true
    }

    internal var disposables = CompositeDisposable()

    private fun loadTraceList() {
        // Errors are dropped by the empty handler, leaving the previous list in place.
        disposables.add(
            creationRepo.getTraceInfoList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    traceDescVisibleData.value = !data.traceDesc.isNullOrEmpty()
                    traceDescData.value = data.traceDesc ?: ""
                    selectedTraceDesc = data.traceDesc
                    // A fixed first entry with an empty trace id is prepended. If it becomes
                    // selectedTrace, its empty id makes onSaveSuccess() and publishTrace() skip
                    // joinTrace.
                    val list = arrayListOf<TraceInfo>()
                    list.add(
                        TraceInfo(
                            "",
                            "不参赛",
                            null,
                            R.drawable.ic_publish_no_trace
                        )
                    )
                    list.addAll(data.list)
                    traceListData.value = list
                }, { })
        )
    }

    private fun loadFeedCates() {
        // retry(3) resubscribes up to three times after an error before the empty error handler
        // drops it.
        disposables.add(
            creationRepo.getZoneList()
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { data ->
                    // Drop the selected zone if it is no longer offered
                    if (!zoneIds.isNullOrEmpty()) {
                        // This runs in doOnNext, before feedCateData receives the new list, so the
                        // submit-state update inside setZoneId still sees the previous list.
                        val sel = data.firstOrNull { it.id == zoneIds }
                        if (sel == null) {
                            setZoneId(null)
                        }
                    }
                }
                .subscribe(Consumer {
                    feedCateData.value = it
                }, Consumer { })
        )
    }

    private fun onSaveSuccess(data: FeedData) {
        // Stores the created feed so that a later save() does not submit the work again.
        feedData = data
        if (selectedTrace?.traceId.isNullOrEmpty()) {
            notifyWorkPublished()
        } else {
            publishTrace()
        }
    }

    private fun saveNewWork() {
        // A feed already exists when the form was submitted but joining the activity failed; in
        // that case only publishTrace() is repeated.
        feedData?.let {
            publishTrace()
            return
        }
        // -1 is posted when the form submission starts, following the upload's progress values.
        _progress.postValue(-1)
        // The zone ids are sent only when zones are offered; otherwise an empty string replaces
        // any earlier value in the form.
        if (isFeedCateEmpty()) {
            releaseWorkForm.zoneIds = zoneIds
        } else {
            releaseWorkForm.zoneIds = ""
        }
        // Failures are reported in doOnError through onSaveFailed; the subscriber's own error
        // handler is empty.
        disposables.add(
            creationRepo.publishWork(releaseWorkForm, workId)
                .doOnError {
                    onSaveFailed(it)
                }
                .subscribe({ result ->
                    onSaveSuccess(result)
                }, { }))
    }

    fun checkSensitiveWords(content: String, errorTip: String, block: () -> Unit) {
        // A true result lets the chain continue with block, while false shows errorTip and clears
        // loading without posting a result event. An error clears loading and posts result code 2
        // with the error's message.
        disposables.add(userRepo.checkTagDisabled(content)
            .doOnError {
                _loading.postValue(false)
                errorMessage = it.message
                _resultEvent.postValue(SingleEvent(2))
            }
            .subscribe({ it ->
                if (it) {
                    block.invoke()
                } else {
                    ToastUtils.show(errorTip)
                    _loading.postValue(false)
                }
            }, { }))
    }

    private fun publishTrace() {
        val traceId = selectedTrace?.traceId

        // With no trace selected (null or empty id) the work is reported as published directly.
        if (traceId.isNullOrEmpty()) {
            notifyWorkPublished()
            return
        }

        // Joining needs the stored feed's id and type as well as the loaded work info.
        val feedData = feedData ?: return
        val targetId = feedData.id ?: return
        val targetType = feedData.type

        val workInfo = workInfoData.value ?: return
        // The audio_url from the work's materials, when present, is passed on to joinTrace.
        val initialAudioUrl = workInfo.materialsJSON?.get("audio_url")?.asString

        disposables.add(
            creationRepo.joinTrace(traceId, targetType, targetId, initialAudioUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // On failure both lists are reloaded and the error is posted as code 2. The
                    // feed stays stored, so the next save() retries only the join.
                    loadTraceList()
                    loadFeedCates()
                    onSaveFailed(it)
                }
                .subscribe({ notifyWorkPublished() }, { })
        )
    }

    private fun notifyWorkPublished() {
        // Clears loading and posts code 1. It then deletes the local work files and sends a
        // work_published message with the feed's id and type to the web layer.
        _loading.postValue(false)
        _resultEvent.postValue(SingleEvent(1))
        creationRepo.deleteWorkFiles(workId)
        val param = JSONObject()
        param.put("id", feedData?.id)
        param.put("type", feedData?.type)
        WebInterface.postMessage("work_published", param)
    }

    fun save() {
        if (hasPendingSave) {
            saveNewWork()
        } else {
            // Loads the work, builds the release params from the form and uploads its files,
            // subscribing on the io scheduler; each emitted upload value is posted as progress.
            disposables.add(Observable.just(workId)
                .flatMap(CreationRepository.LoadWorksFunc(creationRepo, workId))
                .map(CreationRepository.BuildReleaseParamsFunc(creationRepo, releaseWorkForm))
                .subscribeOn(Schedulers.io())
                .flatMap(CreationRepository.UploadFilesFunc(creationRepo))
                .doOnComplete {
                    // Files are uploaded; submit the release form next
                    hasPendingSave = true
                    saveNewWork()
                }
                .doOnError {
                    _loading.postValue(false)
                    errorMessage = it.message
                    _resultEvent.postValue(SingleEvent(2))
                }
                .doOnNext {
                    // Uses postValue because this step runs before observeOn, off the main thread.
                    _progress.postValue(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { }))
        }
    }

    private fun onSaveFailed(it: Throwable) {
        // Fills errorMessage from the throwable, with a fixed fallback text, before posting result
        // code 2.
        errorMessage = ExceptionUtils.getMessage(it, "保存失败")
        _resultEvent.postValue(SingleEvent(2))
        _loading.postValue(false)
    }


    internal class WorksInfoConsumer(private val viewModel: PublishViewModel) : Consumer<Any> {

        override fun accept(value: Any) {
            // The emitted value is cast, so a value of any other type throws here.
            val worksInfo = value as WorksInfo
            viewModel.workInfoData.postValue(worksInfo)
            // releaseType drives releaseTypeName; the lines after it copy the work's type and
            // source into the release form.
            viewModel.releaseType = worksInfo.type
            viewModel.releaseWorkForm.createType = worksInfo.creationType
            viewModel.releaseWorkForm.sourceId = worksInfo.sourceId
            viewModel.releaseWorkForm.sourceType = worksInfo.sourceType
            viewModel.releaseWorkForm.type = worksInfo.type
        }
    }

    internal class SensitiveWordCheck(
        private val viewModel: PublishViewModel
    ) : () -> Unit {
        override fun invoke() {
            // A null description is checked as an empty string.
            viewModel.checkSensitiveWords(viewModel.releaseWorkForm.desc.orEmpty(), "内容含有敏感词汇，再改改吧~") {
                viewModel.save()
            }
        }
    }

    override fun onCleared() {
        // Disposes the collected subscriptions; clear() leaves the container usable.
        disposables.clear()
        super.onCleared()
    }
}
