package com.evneren.flash.data.repository

import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.ServiceLocator
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.AppConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The app's switches (api/app/get_app_config, model/AppConfig), e.g. the ChuMan sign-in page. The
 * last answer is kept for [getCachedConfig]; each answer that arrives after [requestAppConfig] is
 * published to [appConfigObservable].
 */
object ConfigRepo {

    @Volatile
    private var cachedConfig: AppConfig? = null
    private val configs = PublishSubject.create<AppConfig>()

    fun getCachedConfig(): AppConfig? = cachedConfig

    /** Asks the server for the switches; a failed request is logged and publishes nothing. */
    fun requestAppConfig() {
        ServiceLocator.provide(UserApi::class.java).getAppConfig(emptyMap())
            .subscribeOn(Schedulers.io())
            .map { it.data }
            .subscribe({
                cachedConfig = it
                configs.onNext(it)
            }, {
                Logger.warn("ConfigRepo", "requestAppConfig failed: ${it.message}")
            })
    }

    fun appConfigObservable(): Observable<AppConfig> = configs
}
