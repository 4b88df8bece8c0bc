package com.evneren.flash.data.repository

import android.content.Context
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.ActivityApi
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.activity.ActivityDialogData
import com.evneren.flash.model.activity.CopperActAlertData
import com.evneren.flash.model.activity.RankRewordInfo
import com.evneren.flash.model.activity.TaskRewardInfo
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Tasks and activities of the home screen: copper (task reward) alerts, the rank reward and the
 * activity dialog. The activity API here is also called SkApiService.
 */
class TaskRepository(
    val taskApiService: ActivityApi,
    val tokenStorage: TokenStore,
    private val context: Context
) {
    /**
     * Each true asks observeCopperActAlerts to load the home-page alerts again.
     */
    val refreshSignal: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * The home-page copper alerts, loaded on every true refreshSignal; a failed load gives no alert.
     */
    fun observeCopperActAlerts(): Observable<List<CopperActAlertData>> {
        return refreshSignal.filter { it }.switchMap {
            taskApiService.getHomePageAlert(emptyMap())
                .subscribeOn(Schedulers.io())
                .map { envelope -> envelope.data.toList() }
                .onErrorReturnItem(emptyList())
        }
    }

    /**
     * Collects the user's task reward (copper).
     */
    fun fetchCopperNum(): Observable<TaskRewardInfo> {
        return taskApiService.getTaskReward(AccessTokenForm(tokenStorage.getToken().accessToken))
            .subscribeOn(Schedulers.io())
            .map(TaskRewardExtractor)
    }

    class RankRewardLoader(private val repo: TaskRepository) : Function<Int, Observable<RankRewordInfo>> {
        override fun apply(t: Int): Observable<RankRewordInfo> {
            return repo.taskApiService.getPrizeInfo().map { it.data }
        }
    }

    class ActivityDialogLoader(private val repo: TaskRepository) : Function<Int, Observable<ActivityDialogData>> {
        override fun apply(t: Int): Observable<ActivityDialogData> {
            return repo.taskApiService.getActivityAlert().map { it.data }
        }
    }

    object TaskRewardExtractor : Function<ResponseEnvelope<TaskRewardInfo>, TaskRewardInfo> {
        override fun apply(t: ResponseEnvelope<TaskRewardInfo>): TaskRewardInfo {
            return t.data
        }
    }
}
