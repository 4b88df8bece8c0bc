/*
 * Fetches the user's pending task reward count after a short delay and turns it into a badge label
 * on copperLabelData, along with the task page URL; resetCopper clears the label once the
 * repository call emits. Both subscriptions are kept so cancelTasks can dispose them.
 */
package com.evneren.flash.ui.read.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.activity.TaskRewardInfo
import java.util.concurrent.TimeUnit

class TaskViewModel(
    private val taskRepository: TaskRepository,
    private val abTestRepository: AbTestRepository
) {

    var taskDisposable: Disposable? = null
    private var rewardDisposable: Disposable? = null

    private var copperLabel = ""
    val copperCountData = MutableLiveData<String>()
    val copperLabelData = MutableLiveData<String>()

    var taskUrl = ""

    fun refreshTaskReward() {
        // A new request replaces any pending one, so rapid calls produce a single query 800 ms
        // after the last.
        taskDisposable?.dispose()
        taskDisposable = Observable.timer(800L, TimeUnit.MILLISECONDS)
            .flatMap(Function<Long, Observable<TaskRewardInfo>> {
                val token = taskRepository.tokenStorage.getToken()
                val accessToken = token.accessToken
                // without a login there is no reward to query
                if (accessToken.isEmpty()) return@Function Observable.just(TaskRewardInfo())
                // The network call runs on the io scheduler while the result is delivered on the
                // main thread below.
                taskRepository.taskApiService.getTaskRewardNoticeInfo(AccessTokenForm(accessToken))
                    .map(TaskRepository.TaskRewardExtractor)
                    .subscribeOn(Schedulers.io())
            }, Int.MAX_VALUE)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { taskDisposable = null })
            .subscribe(Consumer<TaskRewardInfo> {
                // Badge rule: 0 or less clears the label, 1 to 99 shows the number, 100 or more
                // shows "99+", e.g. 150 becomes "99+"; errors are swallowed and leave the previous
                // label.
                val count: Int = it.copperNum
                if (count <= 0) {
                    setCopperLabel("")
                } else if (count < 100) {
                    setCopperLabel("$count")
                } else {
                    setCopperLabel("99+")
                }

                // A null URL becomes an empty string so taskUrl is never null.
                taskUrl = it.taskUrl ?: ""
            }, Consumer<Throwable> { })
    }

    fun resetCopper() {
        rewardDisposable = taskRepository.fetchCopperNum()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                setCopperLabel("")
            })
    }

    fun cancelTasks() {
        rewardDisposable?.dispose()
        taskDisposable?.dispose()
    }

    private fun setCopperLabel(value: String) {
        copperLabel = value
        // postValue lets this run on any thread; the LiveData delivers the value on the main
        // thread.
        copperLabelData.postValue(value)
    }
}
