package com.evneren.flash.data.repository

import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.ServiceLocator
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.AppConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

/**
 * The app's switches (api/app/get_app_config, model/AppConfig), e.g. the ChuMan sign-in page. The
 * last answer is kept for [getCachedConfig]; [appConfigObservable] gives the answer to the latest
 * [requestAppConfig], also to a caller that subscribes after it has come.
 */
object ConfigRepo {

    @Volatile
    private var cachedConfig: AppConfig? = null
    @Volatile
    private var configs = ReplaySubject.create<AppConfig>()

    fun getCachedConfig(): AppConfig? = cachedConfig

    /** Asks the server for the switches; a failed request is logged and publishes nothing. */
    fun requestAppConfig() {
        val answer = ReplaySubject.create<AppConfig>()
        configs = answer
        ServiceLocator.provide(UserApi::class.java).getAppConfig(emptyMap())
            .subscribeOn(Schedulers.io())
            .map { it.data }
            .subscribe({
                cachedConfig = it
                answer.onNext(it)
            }, {
                Logger.warn("ConfigRepo", "requestAppConfig failed: ${it.message}")
            })
    }

    fun appConfigObservable(): Observable<AppConfig> = configs
}
