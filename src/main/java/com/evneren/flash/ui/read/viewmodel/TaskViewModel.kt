package com.evneren.flash.ui.read.viewmodel

import androidx.lifecycle.q
import b.a.Observable
import b.a.a.b.AndroidSchedulers
import b.a.b.Disposable
import b.a.d.Action
import b.a.d.Consumer
import b.a.d.Function
import b.a.h.Schedulers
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
    val copperCountData = q<String>()
    val copperLabelData = q<String>()

    var taskUrl = ""

    fun refreshTaskReward() {
        // Disposing the previous request means only the last call within 800 ms reaches the
        // server.
        taskDisposable?.dispose()
        taskDisposable = Observable.a(800L, TimeUnit.MILLISECONDS)
            .a(Function<Long, Observable<TaskRewardInfo>> {
                val token = taskRepository.tokenStorage.load()
                val accessToken = token.accessToken
                // without a login there is no reward to query
                if (accessToken.isEmpty()) return@Function Observable.just(TaskRewardInfo())
                // The network call runs on the io scheduler, and the result is delivered on the
                // main thread.
                taskRepository.taskApiService.fetchTaskReward(AccessTokenForm(accessToken))
                    .b(TaskRepository.TaskRewardExtractor)
                    .subscribeOn(Schedulers.io())
            }, Int.MAX_VALUE)
            .a(AndroidSchedulers.mainThread())
            .c(Action { taskDisposable = null })
            .d(Consumer<TaskRewardInfo> {
                val count: Int = it.copperNum
                // Label rules: 0 or less gives an empty label, 1 to 99 shows the number, and 100
                // or more shows "99+"; for example, 250 becomes "99+".
                if (count <= 0) {
                    setCopperLabel("")
                } else if (count < 100) {
                    setCopperLabel("$count")
                } else {
                    setCopperLabel("99+")
                }

                taskUrl = it.taskUrl ?: ""
            })
    }

    fun resetCopper() {
        taskRepository.fetchCopperNum()
            .a(AndroidSchedulers.mainThread())
            .d(Consumer<Any> {
                // The emitted value is ignored, and any successful result clears the label.
                setCopperLabel("")
            })
    }

    fun cancelTasks() {
        rewardDisposable?.dispose()
        taskDisposable?.dispose()
    }

    private fun setCopperLabel(value: String) {
        copperLabel = value
        copperLabelData.b(value)
    }
}
